/*
 * Robolectric tests for the goods screens. Some open ZeroBuyActivity or LocalSpecialityActivity,
 * wait for the grid's data, tap a row by name and check the DetailWareActivity intent. Others
 * start DetailWareActivity directly with extras, press add, reduce and buy, and check
 * MyApplication's cart and the QueRenDingDanActivity intent. Screens handles waiting and clicking,
 * and LoginTest.logIn handles login.
 */
package hi.hhcoco15914.com.lanmaomarket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import hi.hhcoco15914.com.lanmaomarket.activity.DetailWareActivity;
import hi.hhcoco15914.com.lanmaomarket.activity.LocalSpecialityActivity;
import hi.hhcoco15914.com.lanmaomarket.activity.MyApplication;
import hi.hhcoco15914.com.lanmaomarket.activity.QueRenDingDanActivity;
import hi.hhcoco15914.com.lanmaomarket.activity.ZeroBuyActivity;
import hi.hhcoco15914.com.lanmaomarket.data.goodsInfo;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Goods detail with its cart, the 0元购 and local-speciality grids. */
@RunWith(RobolectricTestRunner.class)
public class GoodsTest {

    /** The page's grid, once it has the server's answer. */
    private static GridView gridOf(Activity activity, int gridId) {
        // Waiting for a non-null adapter, rather than a fixed delay, lets callers read rows as
        // soon as the grid has them.
        GridView grid = ((PullToRefreshGridView) activity.findViewById(gridId)).getRefreshableView();
        Screens.await(() -> grid.getAdapter() != null);
        return grid;
    }

    /**
     * Opens the page, taps the row with the given name and checks for DetailWareActivity with flag
     * "no"; it returns the intent so each test checks its own extras.
     */
    private static Intent gridTapOpensDetail(Class<? extends Activity> page, int gridId, String name) {
        Activity activity = Robolectric.setupActivity(page);
        Screens.clickRow(gridOf(activity, gridId), R.id.id_list_zerobuy_txtname, name);
        // getNextStartedActivity consumes the recorded intent, so a second call would give the
        // next one or null.
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailWareActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("no", detail.getStringExtra("flag"));
        return detail;
    }

    @Test
    public void zeroBuyGridOpensGoodsDetail() {
        Intent detail = gridTapOpensDetail(ZeroBuyActivity.class, R.id.id_zerobuy_gridview, "试饮绿茶");
        assertEquals("302", detail.getStringExtra("goods_id"));
        assertEquals("0", detail.getStringExtra("goods_price"));
    }

    @Test
    public void recycledGridRowDropsThePictureOfItsLastGoods() throws Exception {
        // Expects no picture on a row that is reused after showing "试吃小饼干" for "试饮绿茶".
        GridView grid = gridOf(Robolectric.setupActivity(ZeroBuyActivity.class), R.id.id_zerobuy_gridview);
        assertNull(Screens.pictureOfRecycledRow(grid, R.id.id_list_zerobuy_txtname, R.id.id_list_zerobuy_img, "试吃小饼干", "试饮绿茶"));
    }

    @Test
    public void specialityReplyThatIsNoListLeavesTheGridEmpty() throws Exception {
        // The Replaced object, opened with 200 and "error", is closed when the block ends, so its
        // setting covers only this page load.
        try (MarketStandIn.Replaced server = new MarketStandIn.Replaced(200, "error")) {
            GridView grid = gridOf(Robolectric.setupActivity(LocalSpecialityActivity.class), R.id.id_localspeciality_gridview);
            // An adapter with zero rows, not a missing adapter, is expected, since gridOf already
            // waited for one.
            assertEquals(0, grid.getAdapter().getCount());
        }
    }

    @Test
    public void specialityGridOpensGoodsDetail() {
        Intent detail = gridTapOpensDetail(LocalSpecialityActivity.class, R.id.id_localspeciality_gridview, "临安山核桃");
        assertEquals("402", detail.getStringExtra("goods_id"));
        assertEquals("/img/goods.png", detail.getStringExtra("goods_url"));
    }

    @Test
    public void detailShowsDescriptionKeepsCartAndBuys() {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        Intent i = new Intent(app, DetailWareActivity.class).putExtra("goods_name", "西湖龙井").putExtra("goods_price", "98")
                .putExtra("goods_url", "/img/goods.png").putExtra("goods_id", "401").putExtra("flag", "no");
        DetailWareActivity detail = Robolectric.buildActivity(DetailWareActivity.class, i).setup().get();
        TextView intro = detail.findViewById(R.id.id_detailware_txt_intro);
        Screens.await(() -> intro.getText().toString().startsWith("明前"));

        // Two adds and one reduce leave a single cart line with quantity "1".
        detail.findViewById(R.id.id_detailware_img_add).performClick();
        detail.findViewById(R.id.id_detailware_img_add).performClick();
        detail.findViewById(R.id.id_detailware_img_reduce).performClick();
        assertEquals(1, app.getGoodsList().size());
        assertEquals("1", app.getGoodsList().get(0).num);
        assertTrue(Screens.shows(detail).containsAll(Arrays.asList("西湖龙井", "1", "[iconfont_gouwuche_yellow]")));

        // Buying one at "98" gives sum_price "98.0", the double total as text, with flag "ok".
        detail.findViewById(R.id.btn_detailware_gouwu).performClick();
        Intent confirm = shadowOf(detail).getNextStartedActivity();
        assertEquals(QueRenDingDanActivity.class.getName(), confirm.getComponent().getClassName());
        assertEquals("98.0", confirm.getStringExtra("sum_price"));
        assertEquals("ok", confirm.getStringExtra("flag"));

        // Reducing from 1 removes the line instead of keeping quantity 0, and the cart icon turns
        // white.
        detail.findViewById(R.id.id_detailware_img_reduce).performClick();
        assertTrue(app.getGoodsList().isEmpty());
        assertTrue(Screens.shows(detail).contains("[iconfont_gouwuche_white]"));
    }

    /**
     * Logs in, replaces the cart with the given lines and opens the named goods at price 2.4 with
     * the chosen flag.
     */
    private static DetailWareActivity detailOf(String name, String flag, goodsInfo... cart) {
        MyApplication app = LoginTest.logIn("13800000001");
        app.setGoodsList(new ArrayList<>(Arrays.asList(cart)));
        Intent i = new Intent(app, DetailWareActivity.class).putExtra("goods_name", name).putExtra("goods_price", "2.4")
                .putExtra("goods_url", "/img/goods.png").putExtra("goods_id", "109").putExtra("flag", flag);
        return Robolectric.buildActivity(DetailWareActivity.class, i).setup().get();
    }

    @Test
    public void buyTotalsDecimalPricesToTheCent() {
        DetailWareActivity detail = detailOf("口香糖", "no", new goodsInfo("口香糖", "3", "2.4"));
        detail.findViewById(R.id.btn_detailware_gouwu).performClick();
        // 3 × 2.4 in plain double arithmetic is 7.199999999999999, so "7.2" requires the total to
        // be rounded to cents.
        assertEquals("7.2", Screens.started(detail, QueRenDingDanActivity.class).getStringExtra("sum_price"));
    }

    @Test
    public void fromTheShopTheCartButtonsStayHidden() {
        // With flag "ok" both cart buttons stay INVISIBLE, even though the cart already holds
        // these goods.
        DetailWareActivity detail = detailOf("口香糖", "ok", new goodsInfo("口香糖", "3", "2.4"));
        assertEquals(View.INVISIBLE, detail.findViewById(R.id.id_detailware_img_reduce).getVisibility());
        assertEquals(View.INVISIBLE, detail.findViewById(R.id.id_detailware_img_add).getVisibility());
    }
}
