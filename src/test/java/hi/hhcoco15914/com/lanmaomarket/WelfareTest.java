/*
 * Tests the welfare list and an activity's detail page: detailOf opens the list, waits for its two
 * entries, taps one and waits until the detail page has filled in its description. The first
 * entry's description opens a local page in a web view, while the second opens nothing.
 */
package hi.hhcoco15914.com.lanmaomarket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import hi.hhcoco15914.com.lanmaomarket.activity.AdDetailActivity;
import hi.hhcoco15914.com.lanmaomarket.activity.DetailActivity;
import hi.hhcoco15914.com.lanmaomarket.activity.WelfareActivity;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The welfare activities and an activity's detail with its link. */
@RunWith(RobolectricTestRunner.class)
public class WelfareTest {

    private DetailActivity detailOf(String subject) {
        WelfareActivity welfare = Robolectric.setupActivity(WelfareActivity.class);
        GridView grid = ((PullToRefreshGridView) welfare.findViewById(R.id.id_welfare_gridview)).getRefreshableView();
        // The grid's adapter is set only when the market reply has arrived.
        Screens.await(() -> grid.getAdapter() != null);
        assertEquals(Arrays.asList("(1)邀请好友得购物券", "(2)周五饮料九折"), Screens.rowTexts(grid, R.id.id_list_shangjiahuodong_txt));
        Screens.clickRow(grid, R.id.id_list_shangjiahuodong_txt, subject);
        Intent open = Screens.started(welfare, DetailActivity.class);
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, open).setup().get();
        TextView intro = detail.findViewById(R.id.id_detailactivity_txt_intro);
        // The detail is complete once the description starts with 邀请 for the first entry or 每周五
        // for any other.
        Screens.await(() -> intro.getText().toString().startsWith(subject.startsWith("(1)") ? "邀请" : "每周五"));
        return detail;
    }

    @Test
    public void descriptionLinkOpensThePage() {
        DetailActivity detail = detailOf("(1)邀请好友得购物券");
        detail.findViewById(R.id.id_detailactivity_txt_intro).performClick();
        Intent page = Screens.started(detail, AdDetailActivity.class);
        // The link is a page packaged in the app's assets.
        assertEquals("file:///android_asset/invite.html", page.getStringExtra("url"));
        AdDetailActivity ad = Robolectric.buildActivity(AdDetailActivity.class, page).setup().get();
        assertEquals("file:///android_asset/invite.html", shadowOf((WebView) ad.findViewById(R.id.id_addetail_webview)).getLastLoadedUrl());
    }

    @Test
    public void failedRequestClosesTheLoadingDialog() throws Exception {
        try (MarketStandIn.Replaced server = new MarketStandIn.Replaced(500, "")) {
            Robolectric.setupActivity(WelfareActivity.class);
            // The loading dialog is the last one shown while the screen was set up.
            Dialog loading = ShadowDialog.getLatestDialog();
            // The screen has to close its loading dialog even though its request failed.
            Screens.await(() -> !loading.isShowing());
        }
    }

    @Test
    public void descriptionWithoutLinkOpensNothing() {
        DetailActivity detail = detailOf("(2)周五饮料九折");
        detail.findViewById(R.id.id_detailactivity_txt_intro).performClick();
        assertNull(shadowOf(detail).getNextStartedActivity());
    }
}
