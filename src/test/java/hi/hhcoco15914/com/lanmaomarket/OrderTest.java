/*
 * Covers ordering from the confirm page through payment to the orders tab, reading results from
 * the app, from toasts and from the OrderForm table in lanmao.db. confirmPage logs a user in, puts
 * the given lines both in the application's cart and in the intent bundle, and builds
 * QueRenDingDanActivity with a shop, a total and a flag. saveContact and the remark screen store
 * the contact and remark that the confirm page shows. Cash on delivery stores the order after the
 * server answers. The online path stores an unpaid order, opens ZhiFuActivity and updates that row
 * once PaymentActivity answers; the paid flag is reset after each test.
 */
package hi.hhcoco15914.com.lanmaomarket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pingplusplus.android.PaymentActivity;

import hi.hhcoco15914.com.lanmaomarket.activity.MainActivity;
import hi.hhcoco15914.com.lanmaomarket.activity.MyApplication;
import hi.hhcoco15914.com.lanmaomarket.activity.QueRenDingDanActivity;
import hi.hhcoco15914.com.lanmaomarket.activity.RemarkActivity;
import hi.hhcoco15914.com.lanmaomarket.activity.UseGouwuquanActivity;
import hi.hhcoco15914.com.lanmaomarket.activity.ZhiFuActivity;
import hi.hhcoco15914.com.lanmaomarket.activity.adminAdressActivity;
import hi.hhcoco15914.com.lanmaomarket.data.goodsInfo;
import hi.hhcoco15914.com.lanmaomarket.sql.DBHelper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The confirm page, contact, remark, coupons, payment and the orders tab. */
@RunWith(RobolectricTestRunner.class)
public class OrderTest {

    /**
     * The application returned by the latest login; order() and the DBHelper calls use it as their
     * context.
     */
    private MyApplication app;

    @After
    public void answerUnpaidAgain() {
        PaymentActivity.setPaidForTest(false);
    }

    /** The confirm page as the shop page opens it (flag no), or the goods detail (flag ok). */
    private QueRenDingDanActivity confirmPage(String phone, String flag, String sum, goodsInfo... lines) {
        // Each confirm page logs in again, replacing the user held in the shared application.
        app = LoginTest.logIn(phone);
        // The cart and the bundle get separate lists holding the same goodsInfo objects; the cart
        // is the one that must be empty after an order.
        app.setGoodsList(new ArrayList<>(Arrays.asList(lines)));
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("detailDingDan", new ArrayList<>(Arrays.asList(lines)));
        // flag no is the shop-page path; flag ok marks goods that may not be paid on delivery, as
        // cashOnDeliveryIsRefusedForSpecialGoods shows.
        Intent i = new Intent(app, QueRenDingDanActivity.class).putExtra("ddd", bundle).putExtra("shopId", "1")
                .putExtra("shopName", "懒猫超市").putExtra("sum_price", sum).putExtra("flag", flag);
        return Robolectric.buildActivity(QueRenDingDanActivity.class, i).setup().get();
    }

    private void saveContact(String name, String phone, String address) {
        adminAdressActivity contact = Robolectric.setupActivity(adminAdressActivity.class);
        ((EditText) contact.findViewById(R.id.id_adminadress_edit1)).setText(name);
        ((EditText) contact.findViewById(R.id.id_adminadress_edit2)).setText(phone);
        ((EditText) contact.findViewById(R.id.id_adminadress_edit3)).setText(address);
        // The save tap writes the contact to the appinfo preferences when all three fields are
        // filled.
        contact.findViewById(R.id.id_adminadress_img).performClick();
    }

    private String[] order(String column) {
        // A fresh helper on lanmao.db version 1 reads the first OrderForm row; column is pasted
        // into the SQL, so callers pass only fixed column names such as body or price.
        Cursor c = new DBHelper(app, "lanmao.db", 1).getReadableDatabase()
                .rawQuery("select state, " + column + " from OrderForm", null);
        // Fails the test when the table is empty, so it is called only where an order is expected
        // to be stored.
        assertTrue(c.moveToFirst());
        return new String[]{c.getString(0), c.getString(1)};
    }

    private static void afterDelay() {
        // Two seconds of main-looper time let the screen's delayed return home and coupon reset
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void linesTotalsContactAndRemarkShow() {
        saveContact("张三", "13900000000", "文三路1号");
        RemarkActivity remark = Robolectric.setupActivity(RemarkActivity.class);
        ((EditText) remark.findViewById(R.id.id_remark_edit)).setText("少放冰");
        remark.findViewById(R.id.id_remark_btn).performClick();
        assertTrue(remark.isFinishing());
        // Each line total is count times price: 2 x 6.5 = 13.0, 1 x 18 = 18.0 and 3 x 2.4 = 7.2,
        // which add up to the 38.2 passed as the sum.
        QueRenDingDanActivity confirm = confirmPage("13800000001", "no", "38.2",
                new goodsInfo("西湖啤酒", "2", "6.5"), new goodsInfo("绍兴黄酒", "1", "18"), new goodsInfo("口香糖", "3", "2.4"));
        assertTrue(Screens.shows(confirm).containsAll(Arrays.asList("西湖啤酒", "X2", "13.0", "绍兴黄酒", "18.0", "7.2",
                "￥38.2", "张三", "13900000000", "文三路1号")));
        assertEquals("少放冰", ((TextView) confirm.findViewById(R.id.id_querendingdan_txt_remark)).getText().toString());
    }

    @Test
    public void contactWithAnEmptyFieldIsNotSaved() {
        saveContact("张三", "", "文三路1号");
        assertEquals("信息不完整，请重新填写!", ShadowToast.getTextOfLatestToast());
        assertNull(Robolectric.setupActivity(adminAdressActivity.class).getSharedPreferences("appinfo", Context.MODE_PRIVATE).getString("linkName", null));
    }

    @Test
    public void couponsAboveBalanceOrEmptyAreRefused() {
        app = LoginTest.logIn("13800000001");
        UseGouwuquanActivity coupons = Robolectric.setupActivity(UseGouwuquanActivity.class);
        // The 10.0 balance is the seeded user's.
        assertTrue(Screens.shows(coupons).contains("可用购物券:10.0"));
        // With the edit empty the tap is refused with the not-enough-coupons toast; 10.5, above
        // the 10.0 balance, is refused too and leaves the used amount at 0.
        coupons.findViewById(R.id.id_usegouwuquan_btn).performClick();
        assertEquals("购物券不足!", ShadowToast.getTextOfLatestToast());
        ((EditText) coupons.findViewById(R.id.id_usegouwuquan_edit)).setText("10.5");
        coupons.findViewById(R.id.id_usegouwuquan_btn).performClick();
        assertEquals(0.0, app.getUsedgouwuquan(), 0);
        ((EditText) coupons.findViewById(R.id.id_usegouwuquan_edit)).setText("1.5");
        coupons.findViewById(R.id.id_usegouwuquan_btn).performClick();
        // 1.5 is within the balance, so it is stored as the coupons used and the screen closes.
        assertEquals(1.5, app.getUsedgouwuquan(), 0);
        assertTrue(coupons.isFinishing());
    }

    @Test
    public void couponsOverFivePercentAndMissingContactAreRefused() {
        // The limit is 5% of 20.0, which is 1.0: 1.5 is refused, while 1.0 passes on to the
        // contact check.
        QueRenDingDanActivity confirm = confirmPage("13800000001", "no", "20.0", new goodsInfo("方便面", "4", "5"));
        app.setUsedgouwuquan(1.5);
        confirm.findViewById(R.id.id_querendingdan_btn).performClick();
        assertEquals("购物券不能超过总金额的5%", ShadowToast.getTextOfLatestToast());
        app.setUsedgouwuquan(1.0);
        confirm.findViewById(R.id.id_querendingdan_btn).performClick();
        assertEquals("联系人信息不能为空!", ShadowToast.getTextOfLatestToast());
        // A refused order writes nothing to OrderForm.
        assertEquals(0, DatabaseUtils.queryNumEntries(new DBHelper(app, "lanmao.db", 1).getReadableDatabase(), "OrderForm"));
        // Switching to cash on delivery still needs the contact, and nothing is started.
        confirm.findViewById(R.id.id_querendingdan_radiobutton2).performClick();
        confirm.findViewById(R.id.id_querendingdan_btn).performClick();
        assertEquals("联系人信息不能为空!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(confirm).getNextStartedActivity());
    }

    @Test
    public void cashOnDeliveryIsRefusedForSpecialGoods() {
        QueRenDingDanActivity confirm = confirmPage("13800000001", "ok", "98.0", new goodsInfo("西湖龙井", "1", "98"));
        saveContact("张三", "13900000000", "文三路1号");
        confirm.findViewById(R.id.id_querendingdan_radiobutton2).performClick();
        confirm.findViewById(R.id.id_querendingdan_btn).performClick();
        // Goods opened with flag ok may not be paid on delivery, even with a saved contact.
        assertEquals("土特产和0元购商品不能货到付款!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cashOnDeliveryStoresOrderClearsCartAndGoesHome() {
        QueRenDingDanActivity confirm = confirmPage("13800000004", "no", "26.0",
                new goodsInfo("绍兴黄酒", "1", "18"), new goodsInfo("鲜橙汁", "1", "8"));
        saveContact("张三", "13900000000", "文三路1号");
        app.setUsedgouwuquan(1.0);
        confirm.findViewById(R.id.id_querendingdan_radiobutton2).performClick();
        confirm.findViewById(R.id.id_querendingdan_btn).performClick();
        // Cash on delivery sends the order to the server before storing it, so wait for the
        // success toast.
        Screens.await(() -> "下单成功！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("下单成功", order("body")[0]);
        // body stores each line as name/count/price joined by commas, with prices written as
        // doubles, so 18 becomes 18.0.
        assertEquals("绍兴黄酒/1/18.0,鲜橙汁/1/8.0", order("body")[1]);
        assertTrue(app.getGoodsList().isEmpty());
        afterDelay();
        // The used coupons go back to zero only after the delay, together with the move to
        // MainActivity.
        assertEquals(0.0, app.getUsedgouwuquan(), 0);
        assertEquals(MainActivity.class.getName(), shadowOf(confirm).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void cashOnDeliverySendsTheTotalInCentsAndShowsARefusal() throws Exception {
        QueRenDingDanActivity confirm = confirmPage("13800000001", "no", "20.4",
                new goodsInfo("绍兴黄酒", "1", "18"), new goodsInfo("口香糖", "1", "2.4"));
        saveContact("张三", "13900000000", "文三路1号");
        confirm.findViewById(R.id.id_querendingdan_radiobutton2).performClick();
        try (MarketStandIn.Replaced server = new MarketStandIn.Replaced(200, "fail")) {
            confirm.findViewById(R.id.id_querendingdan_btn).performClick();
            Screens.await(() -> "下单失败了！".equals(ShadowToast.getTextOfLatestToast()));
            // The total 20.4 goes out as 2040 cents in the sum field, and a fail reply leaves
            // OrderForm empty.
            assertTrue(Arrays.asList(server.form.split("&")).contains("sum=2040"));
        }
        assertEquals(0, DatabaseUtils.queryNumEntries(new DBHelper(app, "lanmao.db", 1).getReadableDatabase(), "OrderForm"));
    }

    /** Online: the unpaid order is stored and the pay page opens; then the payment answers. */
    private ZhiFuActivity payOnline(String phone, double coupons) {
        // Four items at 10 make 40.0, the total before coupons.
        QueRenDingDanActivity confirm = confirmPage(phone, "no", "40.0", new goodsInfo("纸巾", "4", "10"));
        saveContact("李四", "13900000001", "文二路2号");
        app.setUsedgouwuquan(coupons);
        confirm.findViewById(R.id.id_querendingdan_btn).performClick();
        // Online orders are stored with the unpaid state before any payment.
        assertEquals("未支付", order("price")[0]);
        Intent pay = shadowOf(confirm).getNextStartedActivity();
        assertEquals(ZhiFuActivity.class.getName(), pay.getComponent().getClassName());
        // The amount to pay is the total minus the coupons, for example 40.0 - 0.2 = 39.8, passed
        // as String.valueOf of that double.
        assertEquals(String.valueOf(40.0 - coupons), pay.getStringExtra("sum"));
        ZhiFuActivity zhifu = Robolectric.buildActivity(ZhiFuActivity.class, pay).setup().get();
        // btn2 selects the channel that the charge below names alipay, and selecting it clears
        // btn1.
        zhifu.findViewById(R.id.id_zhifu_btn2).performClick();
        assertTrue(zhifu.findViewById(R.id.id_zhifu_btn2).isSelected());
        assertTrue(!zhifu.findViewById(R.id.id_zhifu_btn1).isSelected());
        // Runs until the queue of starts-for-result is empty, so that the await below sees only
        // the charge's start.
        while (shadowOf(zhifu).getNextStartedActivityForResult() != null) {
            // the earlier screens' starts
        }
        zhifu.findViewById(R.id.id_zhifu_btn).performClick();
        Screens.await(() -> shadowOf(zhifu).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult charge = shadowOf(zhifu).getNextStartedActivityForResult();
        assertTrue(charge.intent.getStringExtra("com.pingplusplus.android.PaymentActivity.CHARGE").contains("\"channel\":\"alipay\""));
        // The amount is in cents and rounded, because 39.8 * 100 is not exact as a double: 0.2
        // gives 3980 and 2.0 gives 3800, and the trailing comma stops a shorter number from
        // matching a longer one.
        assertTrue(charge.intent.getStringExtra("com.pingplusplus.android.PaymentActivity.CHARGE").contains("\"amount\":" + Math.round((40.0 - coupons) * 100) + ","));
        PaymentActivity payment = Robolectric.buildActivity(PaymentActivity.class, charge.intent).setup().get();
        // The payment's result code and intent reach ZhiFuActivity as its activity result.
        shadowOf(zhifu).receiveResult(charge.intent, shadowOf(payment).getResultCode(), shadowOf(payment).getResultIntent());
        return zhifu;
    }

    @Test
    public void unpaidAnswerFailsThePayment() {
        ZhiFuActivity zhifu = payOnline("13800000001", 0.2);
        assertEquals("支付失败！", ShadowToast.getTextOfLatestToast());
        TextView countdown = zhifu.findViewById(R.id.id_zhifu_txt_time);
        String start = countdown.getText().toString();
        // The countdown text changes on its own after the failed payment before the screen
        // finishes.
        Screens.await(() -> !countdown.getText().toString().equals(start));
        assertTrue(countdown.getText().toString().startsWith("支付剩余时间 ："));
        assertTrue(zhifu.isFinishing());
        // The stored order stays unpaid.
        assertEquals("未支付", order("price")[0]);
    }

    @Test
    public void paidAnswerStoresOrderClearsCartAndDeductsCoupons() {
        PaymentActivity.setPaidForTest(true);
        ZhiFuActivity zhifu = payOnline("13800000002", 2.0);
        Screens.await(() -> app.getGoodsList().isEmpty());
        assertEquals("下单成功", order("price")[0]);
        // With 2.0 of coupons used, the balance drops to 3.0, so this user starts at 5.0.
        assertEquals(3.0, app.getGouWuQuan(), 0);
        assertEquals(0.0, app.getUsedgouwuquan(), 0);
        afterDelay();
        assertEquals(MainActivity.class.getName(), shadowOf(zhifu).getNextStartedActivity().getComponent().getClassName());
        // Logging in again reads 3.0 back from the server, so the deduction was stored there and
        // not only in the application.
        assertEquals(3.0, LoginTest.logIn("13800000002").getGouWuQuan(), 0);
    }

    @Test
    public void paidOrderThatCannotBeStoredSaysSo() throws Exception {
        app = LoginTest.logIn("13800000001");
        // The pay screen is built directly from an order id, sum and shopVolume, with no confirm
        // page and no stored row.
        Intent i = new Intent(app, ZhiFuActivity.class).putExtra("dingdanId", "1").putExtra("sum", "40.0").putExtra("shopVolume", "0.0");
        ZhiFuActivity zhifu = Robolectric.buildActivity(ZhiFuActivity.class, i).setup().get();
        try (MarketStandIn.Replaced server = new MarketStandIn.Replaced(500, "")) {
            // A success result for request code 1 is handed in while the server answers 500, which
            // must end in the order-failed toast.
            shadowOf(zhifu).callOnActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("pay_result", "success"));
            Screens.await(() -> "下单失败了！".equals(ShadowToast.getTextOfLatestToast()));
        }
    }

    @Test
    public void ordersTabListsTenNewestAndReopensUnpaidOrder() {
        app = LoginTest.logIn("13800000001");
        for (int n = 10; n < 22; n++) {
            // Twelve orders for n = 10 to 21 are inserted with price 2n + 7, running from 27 to
            // 49; n 21 is unpaid and n 20 belongs to another phone.
            new DBHelper(app, "lanmao.db", 1).getWritableDatabase().execSQL("insert into OrderForm values(?,?,?,?,?,?,?,?)",
                    new Object[]{"17000000000" + n, "懒猫超市", 1, "矿泉水/" + n + "/2.0,薯片/1/7.0", n == 21 ? "未支付" : "下单成功",
                            2.0 * n + 7, "2026-12-15", n == 20 ? "13800000002" : "13800000001"});
        }
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.id_main_txt_dingdan).performClick();
        Screens.idle();
        ListView orders = main.findViewById(R.id.id_hor_listview);
        // Only ten of the user's eleven orders are listed.
        assertEquals(10, orders.getAdapter().getCount());
        // Rows run from n 21 downwards: 49, then 45 and 43, while 47 (n 20) belongs to the other
        // phone and is left out. The replace drops any .0 so that either price format passes.
        assertEquals(Arrays.asList("￥49", "￥45", "￥43"),
                Screens.rowTexts(orders, R.id.id_hor_txt_price).subList(0, 3).stream().map(p -> p.replace(".0", "")).collect(Collectors.toList()));
        // The unpaid order's first button offers payment and reopens the confirm page with its
        // lines parsed from body.
        assertEquals("去支付", Screens.rowTexts(orders, R.id.id_hor_btn_1).get(0));
        Screens.row(orders, 0).findViewById(R.id.id_hor_btn_1).performClick();
        Intent again = shadowOf(main).getNextStartedActivity();
        assertEquals(49.0, Double.parseDouble(again.getStringExtra("sum_price")), 0);
        ArrayList<goodsInfo> lines = again.getBundleExtra("ddd").getParcelableArrayList("detailDingDan");
        assertEquals("矿泉水", lines.get(0).goodsName);
        // The first body entry, 矿泉水/21/2.0, parses to a count of 21, and the second, 薯片/1/7.0, to
        // a price of 7.0.
        assertEquals("21", lines.get(0).num);
        assertEquals("7.0", lines.get(1).price);
        QueRenDingDanActivity confirm = Robolectric.buildActivity(QueRenDingDanActivity.class, again).setup().get();
        confirm.findViewById(R.id.id_querendingdan_radiobutton2).performClick();
        confirm.findViewById(R.id.id_querendingdan_btn).performClick();
        // No contact was saved in this test, so the reopened page is refused just like a fresh
        // order.
        assertEquals("联系人信息不能为空!", ShadowToast.getTextOfLatestToast());
    }
}
