/*
 * Tests for a shop screen opened for shop 1 with a 20 yuan minimum order: each opens the shop as a
 * logged-in user, waits for the categories to arrive, then taps buttons on freshly bound goods
 * rows. The prices traced through the assertions are 6.5 for 西湖啤酒, 18.0 for 绍兴黄酒, 8.0 for 鲜橙汁 and
 * 2.4 for 口香糖. The cart total, the remaining amount on the order button and the row counters are
 * read back after each tap.
 */
package hi.hhcoco15914.com.lanmaomarket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import hi.hhcoco15914.com.lanmaomarket.activity.DetailShopActivity;
import hi.hhcoco15914.com.lanmaomarket.activity.DetailWareActivity;
import hi.hhcoco15914.com.lanmaomarket.activity.MyApplication;
import hi.hhcoco15914.com.lanmaomarket.activity.QueRenDingDanActivity;
import hi.hhcoco15914.com.lanmaomarket.data.goodsInfo;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A shop's categories and goods, the cart arithmetic and the way on to the confirm page. */
@RunWith(RobolectricTestRunner.class)
public class ShopTest {

    private MyApplication app;
    private DetailShopActivity shop;
    private ListView goods, categories;

    private void openShop1() {
        app = LoginTest.logIn("13800000001");
        Intent i = new Intent(app, DetailShopActivity.class).putExtra("shopname", "懒猫超市")
                .putExtra("qisongjia", "起送价￥20 |").putExtra("shopId", "1");
        shop = Robolectric.buildActivity(DetailShopActivity.class, i).setup().get();
        // The goods list is the list inside the pull-to-refresh wrapper; the categories list is a
        // plain ListView.
        goods = ((PullToRefreshListView) shop.findViewById(R.id.goos_ptrListView)).getRefreshableView();
        categories = shop.findViewById(R.id.goods_listview);
        // The categories adapter is set only once the market reply has arrived, so the goods are
        // loaded too when this returns.
        Screens.await(() -> categories.getAdapter() != null);
    }

    private void tap(String goodsName, int button) {
        // The button belongs to a row bound off screen, so this works only because the adapter
        // wires its buttons as it binds each row.
        Screens.row(goods, Screens.position(goods, R.id.txt_goodname, goodsName)).findViewById(button).performClick();
    }

    private String text(int id) {
        return ((TextView) shop.findViewById(id)).getText().toString();
    }

    @Test
    public void addAndReduceKeepTotalBadgeAndButton() {
        openShop1();
        assertEquals("还差20元", text(R.id.btn_gouwu));
        tap("西湖啤酒", R.id.img_add);
        tap("西湖啤酒", R.id.img_add);
        // Two beers at 6.5 make 13.0, which leaves 20 - 13.0 = 7.0 to reach the minimum.
        assertEquals("13.0", text(R.id.txt_goods));
        assertEquals("还差7.0元", text(R.id.btn_gouwu));
        assertEquals("2", Screens.rowTexts(goods, R.id.txt_sum).get(0));
        assertTrue(Screens.shows(shop).contains("2"));
        tap("绍兴黄酒", R.id.img_add);
        // 13.0 + 18.0 = 31.0 passes 20, so the button turns to the confirm text.
        assertEquals("选好了", text(R.id.btn_gouwu));
        tap("西湖啤酒", R.id.img_reduce);
        // Removing one beer leaves 6.5 + 18.0 = 24.5, still at or above 20.
        assertEquals("24.5", text(R.id.txt_goods));
        assertEquals("选好了", text(R.id.btn_gouwu));
        tap("绍兴黄酒", R.id.img_reduce);
        // Only one beer at 6.5 remains, so 20 - 6.5 = 13.5 is missing.
        assertEquals("还差13.5元", text(R.id.btn_gouwu));
        tap("西湖啤酒", R.id.img_reduce);
        assertEquals("购物车空空如也~", text(R.id.txt_goods));
        // With the cart empty the counters of both goods fall back to 0 rather than disappearing.
        assertEquals("还差20.0元", text(R.id.btn_gouwu));
        assertEquals(Arrays.asList("0", "0"), Screens.rowTexts(goods, R.id.txt_sum).subList(0, 2));
    }

    @Test
    public void decimalPricesReachTheMinimumToTheCent() {
        openShop1();
        tap("鲜橙汁", R.id.img_add);
        for (int n = 0; n < 4; n++) {
            tap("口香糖", R.id.img_add);
        }
        // 8.0 + 4 × 2.4 = 17.6, leaving 2.4; summing such prices as doubles can miss a round value
        // by a hair.
        assertEquals("还差2.4元", text(R.id.btn_gouwu));
        tap("口香糖", R.id.img_add);
        // A fifth gum makes exactly 20.0, which must count as reaching the minimum and not as just
        // below it.
        assertEquals("20.0", text(R.id.txt_goods));
        assertEquals("选好了", text(R.id.btn_gouwu));
    }

    @Test
    public void chosenGoodsGoToConfirmPageKeepingCouponBalance() {
        openShop1();
        tap("绍兴黄酒", R.id.img_add);
        tap("鲜橙汁", R.id.img_add);
        app.setUsedgouwuquan(1.0);
        shop.findViewById(R.id.btn_gouwu).performClick();
        Intent confirm = shadowOf(shop).getNextStartedActivity();
        assertEquals(QueRenDingDanActivity.class.getName(), confirm.getComponent().getClassName());
        // 18.0 + 8.0 = 26.0 is passed on as text.
        assertEquals("26.0", confirm.getStringExtra("sum_price"));
        assertEquals("no", confirm.getStringExtra("flag"));
        List<goodsInfo> lines = confirm.getBundleExtra("ddd").getParcelableArrayList("detailDingDan");
        assertEquals("鲜橙汁", lines.get(1).goodsName);
        assertEquals("1", lines.get(1).num);
        // After the tap the coupon amount set to 1.0 above is back at 0, while the balance reads
        // 10.0.
        assertEquals(0.0, app.getUsedgouwuquan(), 0);
        assertEquals(10.0, app.getGouWuQuan(), 0);
    }

    @Test
    public void belowMinimumTheButtonDoesNothing() {
        openShop1();
        tap("矿泉水", R.id.img_add);
        shop.findViewById(R.id.btn_gouwu).performClick();
        // One water stays below 20, so no screen is started.
        assertEquals(null, shadowOf(shop).getNextStartedActivity());
    }

    @Test
    public void categoryTapScrollsToItsFirstGoodsAndHighlightsIt() {
        openShop1();
        assertEquals(Arrays.asList("烟酒类", "饮料类", "副食类", "其他"), Screens.rowTexts(categories, R.id.txt_goodsitem));
        Screens.clickRow(categories, R.id.txt_goodsitem, "烟酒类");
        // Idling lets the list lay out its new first child before it is read.
        Screens.idle();
        assertEquals("西湖啤酒", ((TextView) goods.getChildAt(0).findViewById(R.id.txt_goodname)).getText());
        TextView highlighted = Screens.row(categories, 0).findViewById(R.id.txt_goodsitem);
        // The tapped category row is bound again and must carry the highlight colour as its
        // background.
        assertEquals(shop.getResources().getColor(R.color.white2), ((ColorDrawable) highlighted.getBackground()).getColor());
    }

    @Test
    public void goodsTapOpensDetailAndBackCloses() {
        openShop1();
        Screens.clickRow(goods, R.id.txt_goodname, "冰红茶");
        Intent detail = shadowOf(shop).getNextStartedActivity();
        assertEquals(DetailWareActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("104", detail.getStringExtra("goods_id"));
        assertEquals("ok", detail.getStringExtra("flag"));
        shop.findViewById(R.id.img_left).performClick();
        // The back image finishes the shop screen.
        assertTrue(shop.isFinishing());
    }
}
