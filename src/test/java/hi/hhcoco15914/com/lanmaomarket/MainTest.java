/*
 * Exercises MainActivity after a seeded login. It covers the address title, the two tabs in a
 * ViewPager, the region popup, the options menu and the self-cycling ad banner, and checks that a
 * horizontal drag over the shop list does not switch tabs. It then covers the about, GIF and
 * payment-success screens. Each main-screen test logs in first, because the title and the invite
 * extra come from the user held in MyApplication.
 */
package hi.hhcoco15914.com.lanmaomarket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import hi.hhcoco15914.com.lanmaomarket.activity.AboutActivity;
import hi.hhcoco15914.com.lanmaomarket.activity.ApplyJoinActivity;
import hi.hhcoco15914.com.lanmaomarket.activity.GetHuaFeiActivity;
import hi.hhcoco15914.com.lanmaomarket.activity.GifActivity;
import hi.hhcoco15914.com.lanmaomarket.activity.HaveInvitedActivity;
import hi.hhcoco15914.com.lanmaomarket.activity.InviteActivity;
import hi.hhcoco15914.com.lanmaomarket.activity.LocateActivity;
import hi.hhcoco15914.com.lanmaomarket.activity.MainActivity;
import hi.hhcoco15914.com.lanmaomarket.activity.WelfareActivity;
import hi.hhcoco15914.com.lanmaomarket.activity.ZhiFuSucessActivity;
import hi.hhcoco15914.com.lanmaomarket.activity.adminAdressActivity;
import hi.hhcoco15914.com.lanmaomarket.ad.ImageCycleView;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import pl.droidsonroids.gif.GifImageView;

/** The main screen, the home ads and the small screens. */
@RunWith(RobolectricTestRunner.class)
public class MainTest {

    /**
     * Returns the class name of the next queued start; if nothing was started,
     * getNextStartedActivity gives null and the call fails with a NullPointerException.
     */
    private static String started(android.app.Activity from) {
        return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void titleRegionsTabsAndMenu() {
        LoginTest.logIn("13800000001");
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        TextView title = main.findViewById(R.id.id_main_txt_addr);
        // The title shows the address that was passed at login.
        assertEquals("浙江省杭州市西湖区", title.getText().toString());

        ViewPager pager = main.findViewById(R.id.id_main_viewpager);
        main.findViewById(R.id.id_main_txt_dingdan).performClick();
        assertEquals(1, pager.getCurrentItem());
        main.findViewById(R.id.id_main_txt_zhuye).performClick();
        assertEquals(0, pager.getCurrentItem());

        title.performClick();
        Screens.await(() -> shadowOf(main.getApplication()).getLatestPopupWindow() != null);
        PopupWindow regions = shadowOf(main.getApplication()).getLatestPopupWindow();
        assertTrue(regions.isShowing());
        ListView list = regions.getContentView().findViewById(R.id.id_selectaddr_listview);
        // Row 1 holds a city from the server list, and the adapter's last row is the one that
        // starts LocateActivity.
        assertEquals("杭州市", list.getAdapter().getItem(1));
        // The last row is built through getView and clicked directly rather than through the list.
        list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
        assertEquals(LocateActivity.class.getName(), started(main));

        // items and screens pair up by index; each menu click must start exactly the matching
        // screen, and the invite entry must also pass the logged-in phone.
        int[] items = {R.id.action_welfare, R.id.action_huafei, R.id.action_invite, R.id.action_have_invited,
                R.id.action_address, R.id.action_gif, R.id.action_about};
        Class<?>[] screens = {WelfareActivity.class, GetHuaFeiActivity.class, InviteActivity.class, HaveInvitedActivity.class,
                adminAdressActivity.class, GifActivity.class, AboutActivity.class};
        for (int i = 0; i < items.length; i++) {
            shadowOf(main).clickMenuItem(items[i]);
            Intent next = shadowOf(main).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            if (items[i] == R.id.action_invite) {
                assertEquals("13800000001", next.getStringExtra("phone"));
            }
        }
    }

    @Test
    public void dragAcrossTheTabsDoesNotMoveThem() {
        LoginTest.logIn("13800000001");
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        ViewPager pager = main.findViewById(R.id.id_main_viewpager);
        View shops = main.findViewById(R.id.ptrListView);
        int[] at = new int[2], list = new int[2];
        pager.getLocationInWindow(at);
        shops.getLocationInWindow(list);
        // y is the middle of the shop list measured in the pager's own coordinates, so the drag
        // runs over the list inside page 0.
        float y = list[1] - at[1] + shops.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // The finger moves left from x 300 to x 20 in 20-pixel steps: one ACTION_DOWN at 300, then
        // ACTION_MOVE events from 280 down to 20, fifteen events in all.
        for (int x = 300, action = MotionEvent.ACTION_DOWN; x >= 20; x -= 20, action = MotionEvent.ACTION_MOVE) {
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 20, y, 0));
        // Even after a 280-pixel leftward drag, both the scroll offset and the current page must
        // stay at zero.
        assertEquals(0, pager.getScrollX());
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void adsCycleByThemselvesAndOpenTheirScreens() {
        LoginTest.logIn("13800000001");
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        ViewPager ads = (ViewPager) ((ImageCycleView) main.findViewById(R.id.ad_view)).getChildAt(0);
        // The banner fills from a server reply; wait until the adapter reports two ads and both
        // pages exist as children.
        Screens.await(() -> ads.getAdapter().getCount() == 2 && ads.getChildCount() == 2);
        Set<String> opened = new HashSet<>();
        for (int i = 0; i < 2; i++) {
            ((ViewGroup) ads).getChildAt(i).performClick();
            Intent next = shadowOf(main).getNextStartedActivity();
            opened.add(next.getComponent().getClassName() + " " + next.getStringExtra("phone"));
        }
        // One ad opens ApplyJoinActivity with no phone; the other opens InviteActivity with the
        // user's phone.
        assertEquals(new HashSet<>(java.util.Arrays.asList(ApplyJoinActivity.class.getName() + " null", InviteActivity.class.getName() + " 13800000001")), opened);
        assertEquals(0, ads.getCurrentItem());
        // Three seconds of main-looper time must move the banner on by one page without any touch.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(1, ads.getCurrentItem());
    }

    @Test
    public void aboutGifAndPaymentSuccessScreens() {
        AboutActivity about = Robolectric.setupActivity(AboutActivity.class);
        // The logo image shows up in the Screens.shows output as [img_logo].
        assertTrue(Screens.shows(about).contains("[img_logo]"));
        about.findViewById(R.id.id_about_left).performClick();
        assertTrue(about.isFinishing());

        GifActivity gif = Robolectric.setupActivity(GifActivity.class);
        assertTrue(gif.findViewById(R.id.id_gif_img) instanceof GifImageView);

        ZhiFuSucessActivity success = Robolectric.setupActivity(ZhiFuSucessActivity.class);
        success.findViewById(R.id.id_zhifusucess_btn).performClick();
        // The success button goes back to MainActivity and closes its own screen.
        assertEquals(MainActivity.class.getName(), started(success));
        assertTrue(success.isFinishing());
    }
}
