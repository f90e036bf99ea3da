/*
 * Exercises the join flow. ApplyJoinActivity locates the device and hands the fix to
 * LocateActivity, and KiaTongDiQuActivity lists the opened cities from the server. LocateActivity
 * checks the shop form, shows a fee dialog and charges through PaymentActivity, and
 * JoinStep1Activity shows a bundled page. Geocoding goes through StartFlowTest.DeviceGeocoder for
 * the whole class, so the fixed coordinates read back as fixed address lines. PaymentActivity
 * answers unpaid unless setPaidForTest(true) is called, and tests that need an odd server reply
 * wrap their screens in MarketStandIn.Replaced.
 */
package hi.hhcoco15914.com.lanmaomarket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pingplusplus.android.PaymentActivity;

import hi.hhcoco15914.com.lanmaomarket.activity.ApplyJoinActivity;
import hi.hhcoco15914.com.lanmaomarket.activity.JoinStep1Activity;
import hi.hhcoco15914.com.lanmaomarket.activity.KiaTongDiQuActivity;
import hi.hhcoco15914.com.lanmaomarket.activity.LocateActivity;
import hi.hhcoco15914.com.lanmaomarket.activity.ZhiFuSucessActivity;

import java.time.Duration;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Applying to join, the opened regions, shop registration and the join page. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StartFlowTest.DeviceGeocoder.class)
public class JoinTest {

    /**
     * The paid flag is static state on PaymentActivity, so it is reset after every test; otherwise
     * a paid answer would carry into the next one.
     */
    @After
    public void answerUnpaidAgain() {
        PaymentActivity.setPaidForTest(false);
    }

    /** Taps locate twice, gives the device a fix and sees that no location updates are left running. */
    private static void locateTwiceAndFix(Activity screen, int locate) {
        // Permission is granted first so that the locate taps can register for GPS updates.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        screen.findViewById(locate).performClick();
        // The second tap checks that repeated taps leave no extra update request behind once the
        // fix arrives; the emptiness assertion at the end relies on it.
        screen.findViewById(locate).performClick();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(30.28);
        fix.setLongitude(120.12);
        fix.setTime(System.currentTimeMillis());
        // The fix is delivered through the LocationManager shadow to every registered listener;
        // Screens.idle then lets the main looper handle what follows from it.
        shadowOf(screen.getSystemService(LocationManager.class)).simulateLocation(fix);
        Screens.idle();
        // No GPS request may remain after the first fix, so the screen must remove every listener
        // it registered, including the one from the second tap.
        assertTrue(shadowOf(screen.getSystemService(LocationManager.class)).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
    }

    @Test
    public void applyJoinLocatesThenGoesOnWithTheFix() {
        ApplyJoinActivity apply = Robolectric.setupActivity(ApplyJoinActivity.class);
        apply.findViewById(R.id.id_applyjoin_btn).performClick();
        // Going on before any fix gives the failure toast and starts nothing, so the next started
        // activity is the regions list opened by the look link.
        assertEquals("定位失败!", ShadowToast.getTextOfLatestToast());
        apply.findViewById(R.id.id_applyjoin_txt_look).performClick();
        assertEquals(KiaTongDiQuActivity.class.getName(), shadowOf(apply).getNextStartedActivity().getComponent().getClassName());

        locateTwiceAndFix(apply, R.id.id_applyjoin_txt_locate);
        // DeviceGeocoder turns 30.28, 120.12 into this full address line.
        assertEquals("浙江省杭州市西湖区文三路", ((TextView) apply.findViewById(R.id.id_applyjoin_txt_addr)).getText().toString());
        apply.findViewById(R.id.id_applyjoin_btn).performClick();
        Intent locate = shadowOf(apply).getNextStartedActivity();
        assertEquals(LocateActivity.class.getName(), locate.getComponent().getClassName());
        // The coordinates are passed on as strings built from the fix's doubles, so 30.28 travels
        // as "30.28".
        assertEquals("30.28", locate.getStringExtra("latitude"));
        assertEquals("120.12", locate.getStringExtra("longitude"));
    }

    @Test
    public void openedRegionsListTheShopsCities() {
        KiaTongDiQuActivity regions = Robolectric.setupActivity(KiaTongDiQuActivity.class);
        ListView list = ((PullToRefreshListView) regions.findViewById(R.id.id_kaitong_listview)).getRefreshableView();
        // The city list comes from the server, so wait until at least one row is bound before
        // reading it.
        Screens.await(() -> !Screens.rowTexts(list, R.id.id_listaddr_txt).isEmpty());
        assertTrue(Screens.rowTexts(list, R.id.id_listaddr_txt).contains("杭州市"));
    }

    /**
     * Builds LocateActivity as ApplyJoinActivity would, with an address and coordinates, types the
     * fields in order into the five edits and ticks both check boxes. Fewer than five fields leave
     * the remaining edits empty; at most five may be passed, the size of the edits array.
     */
    private LocateActivity registrationForm(String... fields) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), LocateActivity.class)
                .putExtra("addr", "江苏省南京市玄武区").putExtra("latitude", "32.05").putExtra("longitude", "118.79");
        LocateActivity locate = Robolectric.buildActivity(LocateActivity.class, i).setup().get();
        int[] edits = {R.id.id_locate_edit1, R.id.id_locate_edit2, R.id.id_locate_edit3, R.id.id_locate_edit4, R.id.id_locate_edit5};
        for (int f = 0; f < fields.length; f++) {
            ((EditText) locate.findViewById(edits[f])).setText(fields[f]);
        }
        ((CheckBox) locate.findViewById(R.id.id_locate_checkbox1)).setChecked(true);
        ((CheckBox) locate.findViewById(R.id.id_locate_checkbox2)).setChecked(true);
        return locate;
    }

    /** Fills the form, accepts the fee dialog and lets the payment stand-in answer. */
    private LocateActivity registerAndPay(String shopName) {
        // The last two fields hold the same value, so the form's checks pass and the fee dialog
        // comes up.
        LocateActivity locate = registrationForm("王五", shopName, "13700000000", "abc123", "abc123");
        locate.findViewById(R.id.id_locate_btn).performClick();
        // The fee dialog is not there at the click itself, so the main looper is advanced by one
        // second before the dialog is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        AlertDialog fee = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The fee is 1 yuan, which the charge below must carry as an amount of 100 in cents.
        assertEquals("加盟费用：1元", shadowOf(fee).getTitle().toString());
        fee.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The charge is fetched from the server first, so poll until LocateActivity starts
        // PaymentActivity for a result.
        Screens.await(() -> shadowOf(locate).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult charge = shadowOf(locate).getNextStartedActivityForResult();
        assertTrue(charge.intent.getStringExtra("com.pingplusplus.android.PaymentActivity.CHARGE").contains("\"amount\":100"));
        // Building PaymentActivity makes it set its result from the paid flag; that code and
        // intent are then handed back to LocateActivity as its activity result.
        PaymentActivity payment = Robolectric.buildActivity(PaymentActivity.class, charge.intent).setup().get();
        shadowOf(locate).receiveResult(charge.intent, shadowOf(payment).getResultCode(), shadowOf(payment).getResultIntent());
        return locate;
    }

    @Test
    public void registrationFormLocatesTheShop() {
        LocateActivity locate = registrationForm();
        locateTwiceAndFix(locate, R.id.id_locate_txt2);
        // Here the geocoded line starts at the city, unlike the province-prefixed line
        // ApplyJoinActivity shows for the same fix.
        assertEquals("杭州市西湖区文三路", ((TextView) locate.findViewById(R.id.id_locate_txt2)).getText().toString());
    }

    @Test
    public void regionsReplyThatIsNoPlainListIsReadOrRefused() throws Exception {
        // A 200 reply whose body is not a JSON array must still end in the network-problem toast.
        try (MarketStandIn.Replaced server = new MarketStandIn.Replaced(200, "error")) {
            Robolectric.setupActivity(KiaTongDiQuActivity.class);
            Screens.await(() -> "网络出问题了!".equals(ShadowToast.getTextOfLatestToast()));
        }
        // A bare JSON array of city names is read as the list itself, one row per string and in
        // order.
        try (MarketStandIn.Replaced server = new MarketStandIn.Replaced(200, "[\"杭州市\", \"南京市\"]")) {
            KiaTongDiQuActivity regions = Robolectric.setupActivity(KiaTongDiQuActivity.class);
            ListView list = ((PullToRefreshListView) regions.findViewById(R.id.id_kaitong_listview)).getRefreshableView();
            Screens.await(() -> !Screens.rowTexts(list, R.id.id_listaddr_txt).isEmpty());
            assertEquals(Arrays.asList("杭州市", "南京市"), Screens.rowTexts(list, R.id.id_listaddr_txt));
        }
    }

    @Test
    public void registrationWithAnEmptyFieldIsRefused() {
        // The empty second field, the shop name, must be refused with the check-and-refill toast.
        LocateActivity locate = registrationForm("王五", "", "13700000000", "abc123", "abc123");
        locate.findViewById(R.id.id_locate_btn).performClick();
        assertEquals("信息不正确，请检查重填!", ShadowToast.getTextOfLatestToast());
        locate.findViewById(R.id.id_locate_txt_look).performClick();
        // The look link opens the join explanation page.
        assertEquals(JoinStep1Activity.class.getName(), shadowOf(locate).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void unpaidFeeFailsTheRegistration() {
        // The flag is left at unpaid, so the payment answer fails and LocateActivity finishes.
        LocateActivity locate = registerAndPay("玄武小超市");
        assertEquals("支付失败！", ShadowToast.getTextOfLatestToast());
        assertTrue(locate.isFinishing());
    }

    @Test
    public void paidFeeRegistersTheShop() {
        PaymentActivity.setPaidForTest(true);
        LocateActivity locate = registerAndPay("玄武小超市");
        // Success is reported only after a server registration call, so wait for the toast before
        // checking the next screen.
        Screens.await(() -> "加盟成功!".equals(ShadowToast.getTextOfLatestToast()));
        Screens.started(locate, ZhiFuSucessActivity.class);
        KiaTongDiQuActivity regions = Robolectric.setupActivity(KiaTongDiQuActivity.class);
        ListView list = ((PullToRefreshListView) regions.findViewById(R.id.id_kaitong_listview)).getRefreshableView();
        // 南京市 comes from the addr extra given to the form, so its appearing in the opened-regions
        // list shows that the registration reached the server.
        Screens.await(() -> Screens.rowTexts(list, R.id.id_listaddr_txt).contains("南京市"));
    }

    @Test
    public void joinPageShowsItsAssetAndCloses() {
        JoinStep1Activity join = Robolectric.setupActivity(JoinStep1Activity.class);
        assertEquals("file:///android_asset/join.html", shadowOf((WebView) join.findViewById(R.id.id_join_webview)).getLastLoadedUrl());
        join.findViewById(R.id.id_join_txt).performClick();
        // The top link closes the page.
        assertTrue(join.isFinishing());
    }
}
