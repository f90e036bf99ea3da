/*
 * Drives the phone-bill coupon draw screen under Robolectric. One test opens it with no user
 * logged in and expects a toast, the screen finishing and a start of LoginActivity. The other logs
 * a seeded user in through LoginTest.logIn, opens the explain screen, draws once, then draws
 * again. That second test needs the user to have exactly one draw left: the result dialog must
 * report zero remaining, and the next tap must end the screen with the used-up toast.
 */
package hi.hhcoco15914.com.lanmaomarket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;

import hi.hhcoco15914.com.lanmaomarket.activity.ExplainActivity;
import hi.hhcoco15914.com.lanmaomarket.activity.GetHuaFeiActivity;
import hi.hhcoco15914.com.lanmaomarket.activity.LoginActivity;
import hi.hhcoco15914.com.lanmaomarket.activity.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

/** The phone-bill coupon draw. */
@RunWith(RobolectricTestRunner.class)
public class HuaFeiTest {

    @Test
    public void notLoggedInGoesToLogin() {
        GetHuaFeiActivity draw = Robolectric.setupActivity(GetHuaFeiActivity.class);
        assertEquals("你还未登陆!", ShadowToast.getTextOfLatestToast());
        assertTrue(draw.isFinishing());
        // Screens.started yields the Intent that started LoginActivity; no location was passed
        // along, so its addr extra is null.
        assertEquals(null, Screens.started(draw, LoginActivity.class).getStringExtra("addr"));
    }

    @Test
    public void drawUsesTheLastChanceThenTellsNoneIsLeft() {
        MyApplication app = LoginTest.logIn("13800000003");
        GetHuaFeiActivity draw = Robolectric.setupActivity(GetHuaFeiActivity.class);
        draw.findViewById(R.id.id_gethuafei_txt2).performClick();
        Screens.started(draw, ExplainActivity.class);

        draw.findViewById(R.id.id_gethuafei_img).performClick();
        // The click does not set the drawn value at once, so the test polls with Screens.await
        // until the app's coupon count turns positive, and only then reads the dialog.
        Screens.await(() -> app.getHuafeiquan() > 0);
        AlertDialog result = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("兑换结果", shadowOf(result).getTitle().toString());
        assertTrue(shadowOf(result).getMessage().toString().contains("兑换的话费券为:" + app.getHuafeiquan() + "\r\n剩余兑换次数为:0"));
        // The drawn value varies from run to run, so only its range of 1 to 81 inclusive is
        // checked.
        assertTrue(app.getHuafeiquan() >= 1 && app.getHuafeiquan() <= 81);

        // With no draws left, a second tap must close the screen instead of drawing.
        draw.findViewById(R.id.id_gethuafei_img).performClick();
        Screens.await(draw::isFinishing);
        assertEquals("你的兑换次数已经用完了，快去推荐好友吧!", ShadowToast.getTextOfLatestToast());
    }
}
