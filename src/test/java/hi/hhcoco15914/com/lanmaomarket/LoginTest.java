/*
 * Checks login against the market server and offers the helpers other tests use to start as a
 * logged-in user. typeAndLogin builds LoginActivity with the address and coordinates it expects
 * from the start flow, types the credentials and taps login. logIn waits for the screen to finish,
 * takes its MainActivity start off the queue of started activities and returns the MyApplication
 * that now holds the user. Taking that start off the queue keeps it from being returned by a later
 * getNextStartedActivity call, and the same application object serves every screen built
 * afterwards.
 */
package hi.hhcoco15914.com.lanmaomarket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.widget.EditText;

import hi.hhcoco15914.com.lanmaomarket.activity.LoginActivity;
import hi.hhcoco15914.com.lanmaomarket.activity.MainActivity;
import hi.hhcoco15914.com.lanmaomarket.activity.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

/** Login against the market stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    static LoginActivity typeAndLogin(String phone, String password) {
        Intent fix = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)
                .putExtra("addr", "浙江省杭州市西湖区").putExtra("latitude", "30.2741").putExtra("longitude", "120.1551");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, fix).setup().get();
        ((EditText) login.findViewById(R.id.id_login_edit_phone)).setText(phone);
        ((EditText) login.findViewById(R.id.id_login_edit_password)).setText(password);
        login.findViewById(R.id.id_login_btn).performClick();
        return login;
    }

    /** Logs a seeded user in, as the login screen does, and returns the app that now holds them. */
    static MyApplication logIn(String phone) {
        // Every seeded user is logged in with this same password.
        LoginActivity login = typeAndLogin(phone, "123456");
        // The screen finishes only after the server accepts the login, so waiting on isFinishing
        // waits for the reply.
        Screens.await(login::isFinishing);
        shadowOf(login).getNextStartedActivity();
        return (MyApplication) login.getApplication();
    }

    @Test
    public void seededUserGetsInWithCouponBalanceAndLocation() {
        LoginActivity login = typeAndLogin("13800000001", "123456");
        Screens.await(login::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        MyApplication app = (MyApplication) login.getApplication();
        assertEquals("13800000001", app.getPhoneNum());
        // The seeded user starts with a coupon balance of 10.0.
        assertEquals(10.0, app.getGouWuQuan(), 0);
        assertEquals("30.2741", app.getLatitude());
        // The phone number is also saved as userName in the appinfo preferences.
        assertEquals("13800000001", login.getSharedPreferences("appinfo", 0).getString("userName", null));
    }

    @Test
    public void wrongPasswordStaysWithToast() {
        LoginActivity login = typeAndLogin("13800000001", "wrong");
        // The refusal comes back from the server, so wait for any toast before reading it.
        Screens.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("手机号或密码错误!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
        // A refused login leaves no phone number on the application.
        assertNull(((MyApplication) login.getApplication()).getPhoneNum());
    }

    @Test
    public void emptyFieldIsRefusedBeforeAnyCall() {
        // An empty password is refused at once, so the toast is read without waiting.
        typeAndLogin("13800000001", "");
        assertEquals("手机号和密码不能为空!", ShadowToast.getTextOfLatestToast());
    }
}
