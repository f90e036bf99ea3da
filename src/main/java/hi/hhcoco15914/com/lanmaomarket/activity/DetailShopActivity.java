/*
 * Shows one shop's goods for ordering. onCreate reads the shop name, minimum-order text and shop
 * id from the launching Intent, then POSTs the id with Volley. On reply it flattens the JSON
 * categories into one goods list (ptrAdapter, right side) and a category list (CategoryAdapter,
 * left side) whose rows carry the offset to scroll to. Each goods row's add and reduce buttons
 * update the shared count, price and that row's good_sum, and relabel the checkout button against
 * qisong. Once the total reaches qisong, the button opens order confirmation with the chosen
 * goods.
 */
package hi.hhcoco15914.com.lanmaomarket.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.StringRequest;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jauker.widget.BadgeView;

import hi.hhcoco15914.com.lanmaomarket.R;
import hi.hhcoco15914.com.lanmaomarket.data.goodsInfo;
import hi.hhcoco15914.com.lanmaomarket.net.BitmapCache;
import hi.hhcoco15914.com.lanmaomarket.net.VolleyUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DetailShopActivity extends AppCompatActivity implements View.OnClickListener{
    private TextView txt_shopname;
    private String qisongjia;
    private String shopname;
    /**
     * Minimum order amount parsed from qisongjia in onCreate; the add and reduce handlers compare
     * price against it.
     */
    float qisong;
    /**
     * Flattened goods rows, set in onResponse and null until the reply arrives; it is the same
     * list object ptrAdapter reads, and each map holds id, name, url, sales, price and good_sum,
     * all as strings.
     */
    private List<Map<String,Object>> mData;
    private RequestQueue mQueue;
    private ListView categoryListView;
    private PullToRefreshListView ptrListView;
    private CategoryAdapter categoryAdapter;
    private ptrAdapter adapter;
    private ProgressDialog dialog;
    private List<Map<String,Object>> sum_goods;
    private ArrayList<goodsInfo> goodsList;
    private ArrayAdapter arrayAdapter;
    private ArrayList<String> lists;
    private String shopId;

    TextView txt_goods;
    ImageView img_gouwuche;

    int count = 0;//商品数量（所有）
    float price = 0;//商品总价格

    //左侧listview当前选中的position，-1表示未选中
    private int clickPosition = -1;

    Button btn_gouwu;
    BadgeView badgeView ;

    //商品种类
    private String[] categorys = {"烟酒类","饮料类","副食类","其他"};



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_shop);

        // The dialog stays up until the goods request answers or fails; both Volley listeners
        // dismiss it.
        dialog = new ProgressDialog(this);
        dialog.setMessage("正在加载中...");
        dialog.show();

        txt_goods = (TextView) findViewById(R.id.txt_goods);
        txt_shopname = (TextView) findViewById(R.id.id_detailshop_txt_shopname);
        btn_gouwu = (Button) findViewById(R.id.btn_gouwu);

        //获取传来的商家信息
        Intent i = getIntent();
        shopname = i.getStringExtra("shopname");
        qisongjia = i.getStringExtra("qisongjia");
        shopId = i.getStringExtra("shopId");
        // Takes the text between the first "￥" and the first space, so "￥20 x" gives "20". The
        // space must come after the sign and the slice must be numeric for Float.parseFloat below;
        // with no "￥" the slice starts at index 0.
        String startPrice = qisongjia.substring(qisongjia.indexOf("￥")+1, qisongjia.indexOf(" "));
        // Until the cart reaches the minimum the button shows the shortfall; onClick acts only
        // once the label becomes "选好了".
        btn_gouwu.setText("还差"+startPrice+"元");
        btn_gouwu.setOnClickListener(this);
        findViewById(R.id.img_left).setOnClickListener(this);
        qisong = Float.parseFloat(startPrice);
        txt_shopname.setText(shopname);

        // The badge on the cart icon shows count, the total number of items added across all
        // goods.
        badgeView = new BadgeView(this);
        img_gouwuche = (ImageView) findViewById(R.id.img_gouwuche);
        badgeView.setTargetView(img_gouwuche);

        //初始化下拉刷新
        ptrListView = (PullToRefreshListView) findViewById(R.id.goos_ptrListView);
        // Selects row 1, the first row after the pull-to-refresh header at row 0.
        ptrListView.getRefreshableView().setSelection(1);

        ptrListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.v("out", "点击的item为：" + position);

                // Click positions include the header row, so the mData index is position - 1: the
                // first goods row, position 1, maps to mData index 0.
                String name = mData.get(position-1).get("name").toString();
                String price = mData.get(position-1).get("price").toString();
                String url = mData.get(position-1).get("url").toString();
                String goodsId = mData.get(position-1).get("id").toString();

                //跳转到商品详情页
                Intent intent = new Intent();
                intent.putExtra("goods_name", name);
                intent.putExtra("goods_price", price);
                intent.putExtra("goods_url",url);
                intent.putExtra("goods_id",goodsId);
                // The goods detail page is opened with flag "ok", while checkout passes "no" to
                // the order page.
                intent.putExtra("flag","ok");
                intent.setClass(DetailShopActivity.this, DetailWareActivity.class);
                startActivity(intent);
            }
        });

        //初始化左侧的listview
        categoryListView = (ListView) findViewById(R.id.goods_listview);
        categoryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clicking the selected category again clears the selection to -1, so
                // CategoryAdapter highlights no row; any other click selects it. The goods list
                // scrolls either way.
                if(position != clickPosition){
                    clickPosition = position;
                }else{
                    clickPosition = -1;
                }

                categoryAdapter.setPosition(clickPosition);

                TextView textView = (TextView) view.findViewById(R.id.txt_goodsitem_id);
                // The hidden id text holds "num", the goods before this category. Row 0 of the
                // goods list is its pull-to-refresh header, so the category's first goods is one on:
                // with categories sized 3 and 5, clicking the second scrolls to row 4.
                int categoryId = Integer.parseInt(textView.getText().toString());

                //右侧listview定位到相应位置
                ptrListView.getRefreshableView().setSelection(categoryId + 1);
            }
        });


        // init must run before getmRequestQueue. The queue is also used by ptrAdapter's
        // ImageLoader, so it must be set before that adapter is built in onResponse.
        VolleyUtil.init(this);
        mQueue = VolleyUtil.getmRequestQueue();
        mQueue.start();
        // POSTs the shop id and expects a JSON object whose "infos" array has one entry per
        // category, each with "category", "numbers" and a "goodInfos" array of goods carrying id,
        // name, picture, sales and price.
        StringRequest stringRequest = new StringRequest(
                Request.Method.POST,
                "http://203.0.113.10:8080/market/GetGoodsInfo",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        // Dismissed first, so the dialog closes whether or not parsing succeeds.
                        dialog.dismiss();
                        //解析json数据，封装到list-map中 goodlistview和左侧的listview的数据源也做了处理
                        try {
                            JSONObject jsonObject1 = new JSONObject(s);
                            JSONArray jsonArray = jsonObject1.getJSONArray("infos");

                            int sum = 0;//sum是到达相应类别之前所有商品数量的累计和
                            List<Map<String,String>> data = new ArrayList<>();//左侧listview数据源
                            List<Map<String,Object>> goodsdata = new ArrayList<>();//商品列表listview数据源

                            //依次遍历获得其中的每一个商品种类
                            for(int i = 0; i < jsonArray.length(); i++){
                                JSONObject jsonObject = (JSONObject) jsonArray.get(i);

                                Map<String,String> category = new HashMap<String,String>();
                                category.put("category",jsonObject.get("category").toString());
                                // "num" counts the goods before this category, not its own.
                                // Categories with 3 and 5 goods get "0" and "3".
                                category.put("num",""+sum);
                                data.add(category);

                                //获取每一个商品种类的数量
                                sum+=Integer.parseInt(jsonObject.get("numbers").toString());

                                JSONArray ja = jsonObject.getJSONArray("goodInfos");
                                Log.v("out","长度"+ja.length());
                                //遍历该种类下面的每一个商品
                                for (int j = 0; j < ja.length(); j++) {
                                    JSONObject jo = (JSONObject) ja.get(j);

                                    Map<String, Object> item = new HashMap<String, Object>();

                                    item.put("id", jo.getString("id"));
                                    item.put("name", jo.getString("name"));
                                    item.put("url",jo.getString("picture"));
                                    item.put("sales",jo.getString("sales"));
                                    item.put("price",jo.getString("price"));
                                    // Every goods item starts with good_sum "0"; the add and
                                    // reduce handlers rewrite this string in place.
                                    item.put("good_sum","0");
                                    Log.v("out","aabb");
                                    goodsdata.add(item);
                                    Log.v("out","aabbcc");
                                }
                            }

                            Log.v("out", "哈哈1");
                            // mData and ptrAdapter share this list, so counts written by the row
                            // buttons are the ones onClick reads at checkout.
                            mData = goodsdata;
                            adapter = new ptrAdapter(getApplicationContext(),goodsdata);
                            ptrListView.setAdapter(adapter);
                            Log.v("out","哈哈2");

                            categoryAdapter = new CategoryAdapter(getApplicationContext(),data);
                            categoryListView.setAdapter(categoryAdapter);


                        } catch (JSONException e) {
                            // On a parse error neither adapter is set, so both lists stay empty.
                            Log.v("out",e.getMessage());
                            e.printStackTrace();
                        }
                        Log.d("out","商品信息哈哈"+s);

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // On network failure only the dialog closes and nothing is listed.
                        dialog.dismiss();
                        Log.d("out","网络出问题了..."+volleyError.getMessage());

                    }
                }
        ){
            @Override
            public Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> map  =new HashMap<>();
                map.put("customerId", shopId);
                return map;
            }
        };
        mQueue.add(stringRequest);

    }

    @Override
    protected void onDestroy() {
        // Dismissing here keeps the dialog window from outliving the activity.
        dialog.dismiss();
        super.onDestroy();
    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_detail_shop, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onClick(View view) {
        int id = view.getId();

        switch (id){
            case R.id.img_left:
                this.finish();
                break;
            case R.id.btn_gouwu:
                // Checkout starts only on the "选好了" label, which is set once price reaches qisong;
                // a click while the label shows a shortfall does nothing.
                if(btn_gouwu.getText().equals("选好了")) {
                    //传值
                    goodsList = new ArrayList<>();
                    // Walks every row and keeps those with good_sum above 0 as goodsInfo(name,
                    // count, unit price). For example, a row with good_sum "2" and price "3.5"
                    // gives (name, "2", "3.5").
                    for (int i = 0; i < mData.size(); i++) {
                        int sum = Integer.parseInt(mData.get(i).get("good_sum").toString());
                        if (sum > 0) {
                            goodsInfo goods = new goodsInfo(mData.get(i).get("name").toString(), ""+sum, mData.get(i).get("price").toString());
                            goodsList.add(goods);
                        }
                    }
                    MyApplication app = (MyApplication) getApplication();
                    // The used coupon amount is reset to 0.0 before every new order confirmation.
                    app.setUsedgouwuquan(0.0);
                    Bundle bundle = new Bundle();
                    // putParcelableArrayList requires goodsInfo to be Parcelable. The order page
                    // gets the list under "detailDingDan" inside the extra "ddd", and the total as
                    // a string in "sum_price".
                    bundle.putParcelableArrayList("detailDingDan", goodsList);
                    Intent i = new Intent(this, QueRenDingDanActivity.class);

                    i.putExtra("ddd", bundle);
                    i.putExtra("shopId",shopId);
                    i.putExtra("shopName",shopname);
                    i.putExtra("sum_price",""+price);
                    i.putExtra("flag","no");

                    startActivity(i);
                }
                break;
            default:
                break;
        }
    }


    /**
     * Binds each goods row: image, name, sales, price and chosen count. Its add and reduce buttons
     * change the activity's count and price and the row's good_sum, then redraw the list.
     */
    class ptrAdapter extends BaseAdapter{
        List<Map<String,Object>> mData;
        Context context;

        List<ViewHolder> holders = new ArrayList<>();
        ViewHolder vh ;
        View view;

        private  ImageLoader imageLoader;

        public ptrAdapter(Context context,List<Map<String,Object>> data){
            this.context = context;
            this.mData = data;
            // The ImageLoader shares the activity's request queue, so mQueue must already be set;
            // its caching goes through BitmapCache.
            imageLoader =  new ImageLoader(mQueue, new BitmapCache());
        }
        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns no item; the click handler reads mData directly instead of calling getItem.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            Log.v("out","点击的getview位置为:"+position);

            // view and vh are adapter fields overwritten on each call, so they only hold the row
            // currently being bound.
            view = convertView;

            vh = new ViewHolder();
            // A recycled view already carries its holder in its tag, so views are looked up only
            // when a row is inflated.
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.goodlist, null);

                vh.img = (NetworkImageView) view
                        .findViewById(R.id.img_goods);

                vh.good_name = (TextView) view
                        .findViewById(R.id.txt_goodname);

                vh.good_xiaoshou = (TextView) view
                        .findViewById(R.id.txt_goodxiaoshou);

                vh.good_price = (TextView) view
                        .findViewById(R.id.txt_goodprice);

                vh.img_add = (ImageView) view.findViewById(R.id.img_add);
                vh.img_reduce = (ImageView) view.findViewById(R.id.img_reduce);

                vh.img_add.setTag(position);
                vh.img_reduce.setTag(position);

                vh.good_sum = (TextView) view.findViewById(R.id.txt_sum);
                if (vh.good_sum.getText().equals("0")) {
                    vh.img_reduce.setVisibility(View.INVISIBLE);
                } else {
                    vh.img_reduce.setVisibility(View.VISIBLE);
                }

                // Every inflated holder is appended to holders, which grows with each newly
                // inflated row.
                holders.add(vh);
                view.setTag(vh);
            }else{
                vh = (ViewHolder) view.getTag();
            }

            String url = (String) mData.get(position).get("url");
            // The server gives a path relative to the market base address. An empty or missing
            // path passes a null URL, which resets a recycled row's image instead of keeping the
            // previous picture.
            if(url!=null && !url.equals("")) {
                vh.img.setDefaultImageResId(R.drawable.error);
                vh.img.setErrorImageResId(R.drawable.error);
                vh.img.setImageUrl("http://203.0.113.10:8080/market" + url, imageLoader);
            } else {
                vh.img.setImageUrl(null, imageLoader);
            }
            vh.img.setDefaultImageResId(R.drawable.error);
            vh.good_name.setText((String) mData.get(position).get("name"));
            vh.good_xiaoshou.setText((String) mData.get(position).get("sales"));
            vh.good_price.setText((String) mData.get(position).get("price"));
            vh.good_sum.setText((String) mData.get(position).get("good_sum"));
            // The reduce button is hidden while a row's count is "0", so the button cannot drive a
            // count below zero.
            if (vh.good_sum.getText().equals("0")) {
                vh.img_reduce.setVisibility(View.INVISIBLE);
            } else {
                vh.img_reduce.setVisibility(View.VISIBLE);
            }

            //保存一下当前的position防止错乱
            vh.setTag(position);

            // Listeners are set again on every bind and capture this call's position, so a
            // recycled view always acts on the row it now shows.
            vh.img_add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.v("out", "点击的vh位置:" + position);

                    // The cart icon turns yellow only on the step from an empty cart.
                    if(count == 0){
                        img_gouwuche.setImageResource(R.drawable.iconfont_gouwuche_yellow);
                    }
                    badgeView.setBadgeCount(++count);
                    txt_goods.setTextColor(DetailShopActivity.this.getResources().getColor(R.color.red));

                    // The running total is a float kept to the cent: adding 2.4 five times to 8
                    // gives 20.0, not 19.999998.
                    DetailShopActivity.this.price = Math.round((DetailShopActivity.this.price + Float.parseFloat((String) mData.get(position).get("price"))) * 100) / 100f;
                    txt_goods.setText(""+DetailShopActivity.this.price);

                    // itemTemp is the same map object held in mData, so the put below changes
                    // the shared row data that onClick later reads.
                    Map<String,Object> itemTemp = mData.get(position);
                    // Counts are kept as strings, so "2" becomes "3".
                    itemTemp.put("good_sum", "" + (Integer.parseInt(mData.get(position).get("good_sum").toString()) + 1));

                    // Redraws the rows so the new count and the reduce button's visibility show.
                    notifyDataSetChanged();

                    // With qisong 20 and price 12.5 the label reads "还差7.5元". At 20 or more it
                    // reads "选好了" and turns red.
                    if(qisong<=price){
                        btn_gouwu.setText("选好了");
                        btn_gouwu.setBackgroundColor(getResources().getColor(R.color.red));
                    }else{
                        float cha = Math.round((qisong - price) * 100) / 100f;
                        btn_gouwu.setText("还差"+cha+"元");
                    }
                }
            });

            vh.img_reduce.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The count > 0 check keeps a click from going below an empty cart.
                    if (count > 0) {
                        count--;
                        if (count == 0) {
                            // At zero items the total is set to 0 outright rather than subtracted,
                            // so no rounding remainder stays in price.
                            price = 0;
                            img_gouwuche.setImageResource(R.drawable.iconfont_gouwuche_white);
                            badgeView.setBadgeCount(count);
                            txt_goods.setTextColor(getResources().getColor(R.color.grey));
                            txt_goods.setText("购物车空空如也~");

                            Map<String, Object> itemTemp = mData.get(position);
                            itemTemp.put("good_sum", "" + (Integer.parseInt(mData.get(position).get("good_sum").toString()) - 1));

                            notifyDataSetChanged();

                        } else {
                            badgeView.setBadgeCount(count);

                            DetailShopActivity.this.price = Math.round((DetailShopActivity.this.price - Float.parseFloat((String) mData.get(position).get("price"))) * 100) / 100f;
                            txt_goods.setText("" + DetailShopActivity.this.price);

                            Map<String, Object> itemTemp = mData.get(position);
                            itemTemp.put("good_sum", "" + (Integer.parseInt(mData.get(position).get("good_sum").toString()) - 1));

                            notifyDataSetChanged();
                        }
                    }
                    // Runs after both branches. Below the minimum the button goes back to grey3
                    // and shows the shortfall, and that label stops checkout, since onClick needs
                    // "选好了".
                    if(qisong<=price){
                        btn_gouwu.setText("选好了");
                        btn_gouwu.setBackgroundColor(getResources().getColor(R.color.red));
                    }else{
                        float cha = Math.round((qisong - price) * 100) / 100f;
                        btn_gouwu.setText("还差"+cha+"元");
                        btn_gouwu.setBackgroundColor(getResources().getColor(R.color.grey3));
                    }
                }
            });

            return view;
        }
    }

    /**
     * Holds the views of one goods row and is kept in the row view's tag, so recycled rows skip
     * findViewById; setTag only stores a position.
     */
    public static class ViewHolder{
        public NetworkImageView img;
        public TextView good_name;
        public TextView good_xiaoshou;
        public TextView good_price;
        public TextView good_sum;
        public ImageView img_add;
        public ImageView img_reduce;
        public int position;
        public int sum;

        public void setTag(int position){
            this.position = position;
        }
    }

    /**
     * txt shows the category name; txt1 holds the category's goods offset "num", which the
     * category click handler parses.
     */
    private final class CategoryViewHolder{
        TextView txt;
        TextView txt1;
    }

    /**
     * Left-side list of categories. Every row is painted grey except okPosition, which is painted
     * white2 as the selection.
     */
    private class CategoryAdapter extends BaseAdapter{

        private Context context;
        private List<Map<String,String>> categories;

        /**
         * An int field starts at 0, so row 0 is highlighted until setPosition is first called; the
         * value -1 matches no row.
         */
        private int okPosition;
        private CategoryViewHolder vh;

        public CategoryAdapter(Context context,List<Map<String,String>> data){
            this.context = context;
            this.categories = data;
        }

        public void setPosition(int position){
            okPosition = position;
        }

        @Override
        public int getCount() {
            return categories.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View view = convertView;

            vh = new CategoryViewHolder();
            if(view == null){
                view = LayoutInflater.from(context).inflate(R.layout.goodslistview,null);

                vh.txt = (TextView) view.findViewById(R.id.txt_goodsitem);
                vh.txt1 = (TextView) view.findViewById(R.id.txt_goodsitem_id);

                view.setTag(vh);
            }else{
                vh = (CategoryViewHolder) view.getTag();
            }

            // Both texts come from the maps built in onResponse; "num" is the scroll offset the
            // click handler reads.
            vh.txt.setText(categories.get(position).get("category").toString());
            vh.txt1.setText(categories.get(position).get("num").toString());

            vh.txt.setBackgroundColor(getResources().getColor(R.color.grey));

            if (position == okPosition) {
                vh.txt.setBackgroundColor(getResources().getColor(R.color.white2));
                notifyDataSetChanged();
            }

            return view;
        }
    }

}
