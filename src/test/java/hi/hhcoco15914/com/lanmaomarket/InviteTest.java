/*
 * Covers the invite screen, which loads a bundled HTML page and opens a share popup, and the list
 * of invited friends. sharePopup builds InviteActivity with a phone extra and taps the share text.
 * share then taps one choice in that popup and returns the ACTION_SEND intent it started, so every
 * call rebuilds the activity held in the invite field. The friends tests log a seeded inviter in
 * and read the rows of a pull-to-refresh list once the server reply fills them.
 */
package hi.hhcoco15914.com.lanmaomarket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import hi.hhcoco15914.com.lanmaomarket.activity.HaveInvitedActivity;
import hi.hhcoco15914.com.lanmaomarket.activity.InviteActivity;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The invite page, its share popup and the invited friends. */
@RunWith(RobolectricTestRunner.class)
public class InviteTest {

    /**
     * Holds the activity built by the latest sharePopup call; share reads its started intents from
     * here, so the field is replaced on every call.
     */
    private InviteActivity invite;

    private PopupWindow sharePopup() {
        // The phone extra is the invite code that each share text must carry.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), InviteActivity.class).putExtra("phone", "13800000001");
        invite = Robolectric.buildActivity(InviteActivity.class, i).setup().get();
        invite.findViewById(R.id.id_invite_txt).performClick();
        // The popup is read from the application shadow, which records the latest PopupWindow
        // shown.
        PopupWindow popup = shadowOf(invite.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return popup;
    }

    private Intent share(int choice) {
        PopupWindow popup = sharePopup();
        popup.getContentView().findViewById(choice).performClick();
        // Choosing a target must dismiss the popup before the share intent goes out.
        assertFalse(popup.isShowing());
        Intent sent = shadowOf(invite).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        return sent;
    }

    @Test
    public void invitePageShowsItsAssetAndOpensSharePopup() {
        sharePopup();
        assertEquals("file:///android_asset/invite.html", shadowOf((WebView) invite.findViewById(R.id.id_invite_webview)).getLastLoadedUrl());
    }

    @Test
    public void eachShareCarriesTheInviteCodeToItsApp() {
        // The first two targets are addressed by package, so apps[i] pairs with qq[i]; the last
        // two below are addressed by component class and are checked one by one.
        String[] apps = {"com.tencent.mobileqq", "com.qzone"};
        int[] qq = {R.id.id_invite_txt_qqhaoyou, R.id.id_invite_txt_qqqzon};
        for (int i = 0; i < qq.length; i++) {
            Intent sent = share(qq[i]);
            assertEquals(apps[i], sent.getPackage());
            // For these targets the code follows the label directly, while the chat text below
            // puts a full-width colon before it, so the substrings differ.
            assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains("邀请码为13800000001"));
        }
        Intent chat = share(R.id.id_invite_txt_weixin);
        assertEquals("com.tencent.mm.ui.tools.ShareImgUI", chat.getComponent().getClassName());
        assertTrue(chat.getStringExtra(Intent.EXTRA_TEXT).contains("邀请码为：13800000001"));
        Intent moments = share(R.id.id_invite_txt_weixinquan);
        assertEquals("com.tencent.mm.ui.tools.ShareToTimeLineUI", moments.getComponent().getClassName());
        // The timeline share carries the code in EXTRA_SUBJECT rather than EXTRA_TEXT.
        assertTrue(moments.getStringExtra(Intent.EXTRA_SUBJECT).contains("13800000001"));

        PopupWindow popup = sharePopup();
        // The popup's own button closes it without starting any share.
        popup.getContentView().findViewById(R.id.id_invite_btn).performClick();
        assertFalse(popup.isShowing());
    }

    @Test
    public void invitedFriendsWithTheirRewardByLevel() {
        LoginTest.logIn("13800000001");
        HaveInvitedActivity invited = Robolectric.setupActivity(HaveInvitedActivity.class);
        ListView list = ((PullToRefreshListView) invited.findViewById(R.id.id_haveinvited_listview)).getRefreshableView();
        // The list fills only after the server reply, so poll until the first row text is bound.
        Screens.await(() -> !Screens.rowTexts(list, R.id.id_list_haveinvite_txt1).isEmpty());
        assertEquals(Arrays.asList("13800000002", "13800000003"), Screens.rowTexts(list, R.id.id_list_haveinvite_txt1));
        // Rewards follow row order: the first invited friend earned shopping coupons and the
        // second a draw chance, as the server reports them.
        assertEquals(Arrays.asList("5购物券", "1次抢话费机会"), Screens.rowTexts(list, R.id.id_list_haveinvite_txt2));
    }

    @Test
    public void leavingWhileTheListLoadsClosesTheDialog() {
        LoginTest.logIn("13800000001");
        // create starts the load and shows its progress dialog; destroying the screen before the
        // reply lands must leave that dialog dismissed.
        Robolectric.buildActivity(HaveInvitedActivity.class).create().destroy();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
