/*
 * Tests the start of the app: the launcher takes a location fix and goes to the guide, and the
 * guide's buttons open the login, carrying the address and coordinates along as string extras. The
 * Geocoder is replaced by a shadow for every test of the class, so turning a fix into an address
 * needs no network.
 */
package hi.hhcoco15914.com.lanmaomarket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.view.ViewPager;
import android.widget.LinearLayout;

import hi.hhcoco15914.com.lanmaomarket.activity.GuideActivity;
import hi.hhcoco15914.com.lanmaomarket.activity.LoginActivity;
import hi.hhcoco15914.com.lanmaomarket.activity.SplashActivity;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The launcher locates the device, the guide's skip opens the login with the fix. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StartFlowTest.DeviceGeocoder.class)
public class StartFlowTest {

    /** The device's geocoder: the host's part, answering with the address of the fix. */
    @Implements(Geocoder.class)
    public static class DeviceGeocoder {
        /**
         * Ignores the coordinates and the limit and always answers with one fixed address line.
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.CHINA);
            address.setAddressLine(0, "中国浙江省杭州市西湖区文三路");
            return Collections.singletonList(address);
        }
    }

    @Test
    public void launcherLocatesAndGuideSkipOpensLoginWithTheFix() {
        // Without this grant the launcher has no access to the location it waits for.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        Screens.print(splash);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(30.27);
        fix.setLongitude(120.13);
        fix.setTime(System.currentTimeMillis());
        // Robolectric hands the fix to the location listeners; the idle after it runs what they
        // post.
        shadowOf(splash.getSystemService(LocationManager.class)).simulateLocation(fix);
        Screens.idle();

        Intent toGuide = shadowOf(splash).getNextStartedActivity();
        assertEquals(GuideActivity.class.getName(), toGuide.getComponent().getClassName());
        // The launcher closes itself once it has moved on to the guide.
        assertTrue(splash.isFinishing());
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, toGuide).setup().get();
        Screens.print(guide);

        Screens.imageOf(guide, R.drawable.img_tiaoguo).performClick();
        Intent toLogin = shadowOf(guide).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
        // The address comes from the shadow geocoder, and the coordinates arrive as the text of
        // the fix, "30.27" and "120.13".
        assertEquals("中国浙江省杭州市西湖区文三路", toLogin.getStringExtra("addr"));
        assertEquals("30.27", toLogin.getStringExtra("latitude"));
        assertEquals("120.13", toLogin.getStringExtra("longitude"));
        Screens.print(Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get());
    }

    @Test
    public void guideDotsFollowThePageAndTryNowOpensLogin() {
        // The guide is given the fix directly, as the launcher would pass it.
        Intent fix = new Intent(RuntimeEnvironment.getApplication(), GuideActivity.class)
                .putExtra("addr", "杭州市").putExtra("latitude", "30.27").putExtra("longitude", "120.13");
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, fix).setup().get();
        ViewPager pager = guide.findViewById(R.id.id_guide_viewpager);
        LinearLayout dots = guide.findViewById(R.id.id_guide_ll);
        // Switching without smooth scroll changes the page at once, so the dots can be checked
        // without idling.
        pager.setCurrentItem(2, false);
        // Dot i follows page i, and only the current page's dot is selected.
        assertTrue(dots.getChildAt(2).isSelected());
        assertFalse(dots.getChildAt(0).isSelected());
        // Screens.shows names images by resource, so this means the third guide picture is on
        // screen.
        assertTrue(Screens.shows(guide).contains("[guide3]"));

        Screens.imageOf(guide, R.drawable.img_tiyan).performClick();
        // started skips any other screens the guide started before the login.
        Intent toLogin = Screens.started(guide, LoginActivity.class);
        assertEquals("杭州市", toLogin.getStringExtra("addr"));
        assertEquals("120.13", toLogin.getStringExtra("longitude"));
        assertTrue(guide.isFinishing());
    }
}
