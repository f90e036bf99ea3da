/*
 * Robolectric tests for MainActivity's home tab after a login. One waits for the shop list and
 * checks the order and the first row's status. It then pulls to reload, expects the same names,
 * taps a shop and checks the DetailShopActivity extras. The other checks that the loading dialog
 * closes when the shop request fails.
 */
package hi.hhcoco15914.com.lanmaomarket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import hi.hhcoco15914.com.lanmaomarket.activity.DetailShopActivity;
import hi.hhcoco15914.com.lanmaomarket.activity.MainActivity;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The home tab lists the stand-in's shops nearest first, reloads on a pull; a tap opens the shop. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /** What the list does when the user pulls it past its end: it calls its refresh listener. */
    @SuppressWarnings("unchecked")
    private static void pullUp(PullToRefreshListView list) throws ReflectiveOperationException {
        // The listener field is private in PullToRefreshBase, so reflection reads it and calls
        // onRefresh, as a pull would.
        Field listener = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener");
        listener.setAccessible(true);
        ((PullToRefreshBase.OnRefreshListener<ListView>) listener.get(list)).onRefresh(list);
    }

    @Test
    public void shopsNearestFirstReloadAndTapOpensShop() throws Exception {
        LoginTest.logIn("13800000001");
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        ListView shops = ((PullToRefreshListView) main.findViewById(R.id.ptrListView)).getRefreshableView();
        Screens.await(() -> Screens.rowTexts(shops, R.id.text_name).size() > 0);
        List<String> names = Screens.rowTexts(shops, R.id.text_name);
        assertEquals(List.of("懒猫超市", "西湖便利店", "城北小卖部", "滨江超市"), names.subList(0, 4));
        assertEquals("营业中", Screens.rowTexts(shops, R.id.text_flag).get(0));

        // The reload is detected by the adapter object changing, so the old adapter is kept for
        // comparison.
        ListAdapter first = shops.getAdapter();
        pullUp(main.findViewById(R.id.ptrListView));
        Screens.await(() -> shops.getAdapter() != first);
        // The whole list must match, showing a reload gives the same shops in the same order.
        assertEquals(names, Screens.rowTexts(shops, R.id.text_name));

        Screens.clickRow(shops, R.id.text_name, "西湖便利店");
        Intent shop = shadowOf(main).getNextStartedActivity();
        assertEquals(DetailShopActivity.class.getName(), shop.getComponent().getClassName());
        assertEquals("2", shop.getStringExtra("shopId"));
        // The extra carries display text with currency sign and separator, not a bare number.
        assertEquals("起送价￥15 |", shop.getStringExtra("qisongjia"));
        assertNull(Screens.pictureOfRecycledRow(shops, R.id.text_name, R.id.id_shoplist_img, "懒猫超市", "城北小卖部"));
    }

    @Test
    public void failedShopRequestClosesTheLoadingDialog() throws Exception {
        LoginTest.logIn("13800000001");
        // Replaced, opened with 500 and an empty body, holds for this block; the test passes once
        // the latest dialog stops showing.
        try (MarketStandIn.Replaced server = new MarketStandIn.Replaced(500, "")) {
            Robolectric.setupActivity(MainActivity.class);
            Dialog loading = ShadowDialog.getLatestDialog();
            Screens.await(() -> !loading.isShowing());
        }
    }
}
