/*
 * Shows one product's details and lets the user change how many of it sit in the shared cart held
 * by MyApplication. onCreate reads the name, price, image path and id from the launching Intent.
 * It matches the counter and badge to any cart entry for this product, then wires add, reduce and
 * buy buttons that all read and edit the list returned by getGoodsList. The image and the
 * description are fetched through the shared Volley queue, and the progress dialog shown at start
 * is dismissed when the description request finishes either way. A "flag" extra of "ok" makes the
 * page view-only.
 */
package hi.hhcoco15914.com.lanmaomarket.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.StringRequest;
import com.jauker.widget.BadgeView;

import hi.hhcoco15914.com.lanmaomarket.R;
import hi.hhcoco15914.com.lanmaomarket.data.goodsInfo;
import hi.hhcoco15914.com.lanmaomarket.net.BitmapCache;
import hi.hhcoco15914.com.lanmaomarket.net.VolleyUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 *  商品详细介绍
 *
 *
 */
public class DetailWareActivity extends AppCompatActivity {

    private TextView textView_name;
    private TextView textView_price;
    private TextView textView_sum;
    private TextView textView_intro;
    private Context context;

    private Button btn;
    private ImageView img_reduce;
    private ImageView img_add;
    private NetworkImageView img;
    private ImageView img_gouwuche;
    private BadgeView badgeView;//徽章
    private ImageLoader imageLoader;
    private RequestQueue mQueue;
    private ProgressDialog dialog;

    private String id;
    /**
     * Quantity of this product in the cart, mirrored in textView_sum; it starts at 0, is loaded
     * from the matching cart entry, then moved by the add and reduce buttons.
     */
    private int sum=0;
    /**
     * Counts distinct cart entries, not total quantity; it stays 0 for an empty cart because it is
     * only assigned inside the loop.
     */
    private int badgeSum=0;
    private String txt_name;
    private String txt_price;
    private String txt_intro;
    private String url;
    /**
     * getStringExtra returns null when the extra is absent, so every check is written as
     * "ok".equals(flag), which is false for null.
     */
    private String flag;
    private MyApplication myApplication;
    private RelativeLayout rl;
    private ImageView img_left;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        flag="no";//默认不是从订单界面跳转而来
        setContentView(R.layout.activity_detail_ware);
        context=this;
        dialog=new ProgressDialog(this);
        dialog.setMessage("正在获取数据...");
        dialog.show();
        // The cart list lives on the application object, so it is shared with other activities
        // that cast getApplication() to MyApplication.
        myApplication=(MyApplication)DetailWareActivity.this.getApplication();

        //初始化图片加载器
        VolleyUtil.init(this);//初始化
        // The same queue serves the image loader and the description request below.
        mQueue = VolleyUtil.getmRequestQueue();
        imageLoader = new ImageLoader(mQueue, new BitmapCache());
        Intent intent=getIntent();
        txt_name=intent.getStringExtra("goods_name");
        txt_price=intent.getStringExtra("goods_price");
        url=intent.getStringExtra("goods_url");
        id=intent.getStringExtra("goods_id");

        try{
            flag=intent.getStringExtra("flag");
            Log.v("out","此次运行了");
        }
        catch (Exception e){

        }
        img_left=(ImageView)findViewById(R.id.id_detailware_img_left);
        img_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        img_left.bringToFront();
        img_add=(ImageView)findViewById(R.id.id_detailware_img_add);
        img_reduce=(ImageView)findViewById(R.id.id_detailware_img_reduce);
        img=(NetworkImageView)findViewById(R.id.id_detailware_img);
        textView_name=(TextView)findViewById(R.id.id_detailware_txt_name);
        textView_price=(TextView)findViewById(R.id.id_detailware_txt_price);
        textView_intro=(TextView)findViewById(R.id.id_detailware_txt_intro);
        textView_sum=(TextView)findViewById(R.id.id_detailware_txt_sum);
        img_gouwuche=(ImageView)findViewById(R.id.id_detailware_img_gouwuche);
        badgeView=new BadgeView(this);
        badgeView.setTargetView(img_gouwuche);

        btn=(Button)findViewById(R.id.btn_detailware_gouwu);
        rl=(RelativeLayout)findViewById(R.id.id_detailware_rl);
        // With flag "ok" the purchase bar and quantity controls are hidden, so the item can only
        // be viewed.
        if("ok".equals(flag)){
            rl.setVisibility(View.GONE);
            img_add.setVisibility(View.INVISIBLE);
            img_reduce.setVisibility(View.INVISIBLE);
            textView_sum.setVisibility(View.INVISIBLE);
        }
        //判断是否保存了商品信息
        ArrayList<goodsInfo> goodsList=myApplication.getGoodsList();

        //购物车不为空则显示黄色购物车图标
        if(goodsList.size()!=0){
            img_gouwuche.setImageResource(R.drawable.iconfont_gouwuche_yellow);
        }
        Log.v("out","长度"+goodsList.size());
        if(goodsList.size()==0){
            btn.setBackgroundColor(getResources().getColor(R.color.grey));
        }
        if(goodsList!=null){
            for(int i=0;i<goodsList.size();i++){

                badgeSum=goodsList.size();
                // Cart entries are matched by goods name, not by id, and num is stored as a
                // string; an entry with num "3" gives sum 3 and makes the reduce icon visible
                // below.
                if(goodsList.get(i).goodsName.equals(txt_name)){
                    //获取购物车已添加商品数量
                    sum=Integer.parseInt(goodsList.get(i).num);
                    textView_sum.setText(""+sum);
                    break;
                }
            }
            badgeView.setBadgeCount(badgeSum);
        }
        // The reduce icon is only forced visible when the quantity is positive and the page is not
        // view-only.
        if(sum>0 && !"ok".equals(flag)){
            img_reduce.setVisibility(View.VISIBLE);
        }
        textView_name.setText(txt_name);
        textView_price.setText(txt_price);

        // Each tap raises sum by one and writes it to the cart. An entry with this name gets its
        // num replaced; otherwise goodsInfo(name, sum, price) is appended and the list passed to
        // setGoodsList. Example: empty cart, first tap adds ("name","1",price) with badge 1; a
        // second tap changes num to "2" and the badge stays 1.
        img_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                img_reduce.setVisibility(View.VISIBLE);//显示减号
                btn.setBackgroundColor(getResources().getColor(R.color.red));
                sum++;
                textView_sum.setText(""+sum);
                img_gouwuche.setImageResource(R.drawable.iconfont_gouwuche_yellow);

                //保存在MyApplication中
                ArrayList<goodsInfo> goodsList=myApplication.getGoodsList();
                if(goodsList.size()!=0){

                    boolean isChange=false;
                    for(int i=0;i<goodsList.size();i++){
                        //如果购物车里面已经存在
                        if(goodsList.get(i).goodsName.equals(txt_name)){
                            // Edits the object inside the list from getGoodsList directly;
                            // setGoodsList is not called on this path.
                            goodsList.get(i).setNum(""+sum);
                            Log.v("out","修改了");
                            isChange=true;
                            break;
                        }
                    }
                    if(!isChange){
                        goodsInfo goods=new goodsInfo(txt_name,""+sum,txt_price);
                        goodsList.add(goods);
                        //保存购物车信息
                        myApplication.setGoodsList(goodsList);
                        Log.v("out","保存了");
                    }
                }
                else{
                    goodsInfo goods=new goodsInfo(txt_name,""+sum,txt_price);
                    goodsList.add(goods);
                    //保存购物车信息
                    myApplication.setGoodsList(goodsList);
                    Log.v("out","保存了1");
                }

                //设置徽章的值
                ArrayList<goodsInfo> goodsList1=myApplication.getGoodsList();
                // The badge is set from the list re-read after the update, so it shows the number
                // of entries.
                badgeView.setBadgeCount(goodsList1.size());

            }
        });

        // Each tap lowers sum by one and updates the entry with this name. At zero the entry is
        // removed instead of kept with num "0". Example: sum 1 becomes 0; if that was the only
        // entry, the cart icon turns white and the buy button grey.
        img_reduce.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sum--;
                textView_sum.setText(""+sum);
                if(sum==0){
                    img_reduce.setVisibility(View.INVISIBLE);
                }
                ArrayList<goodsInfo> goodsList=myApplication.getGoodsList();
                if(goodsList.size()!=0){
                    for(int i=0;i<goodsList.size();i++){
                        //如果购物车里面已经存在
                        if(goodsList.get(i).goodsName.equals(txt_name)){
                            if(sum==0){
                                // break straight after remove(i), so the loop never reads the
                                // indices that shifted down.
                                goodsList.remove(i);//移除数量为零的
                                break;
                            }

                            goodsList.get(i).setNum(""+sum);
                            break;
                        }
                    }
                }
                ArrayList<goodsInfo> goodsList1=myApplication.getGoodsList();
                badgeView.setBadgeCount(goodsList1.size());//修改徽章值
                if(goodsList1.size()==0){
                    img_gouwuche.setImageResource(R.drawable.iconfont_gouwuche_white);
                    btn.setBackgroundColor(getResources().getColor(R.color.grey));
                }

            }
        });

        /**
         * 直接购物，跳转到确认订单界面
         */
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //从购物车获取商品信息显示
                ArrayList<goodsInfo> goodsList=myApplication.getGoodsList();
                // Buying does nothing when the cart is empty.
                if(goodsList.size()!=0){

                    //获取总价
                    double price=0;
                    for(int i=0;i<goodsList.size();i++){
                        // The running total is rounded to two decimals after each entry. Entries
                        // ("3","1.5") and ("1","2.25") give 4.5, then 6.75, which is passed on as
                        // "6.75".
                        price=Math.round((price+Double.parseDouble(goodsList.get(i).num)*Double.parseDouble(goodsList.get(i).price))*100)/100.0;
                    }
                    //将集合传递到下一个界面，用于显示值
                    Bundle bundle=new Bundle();
                    //只能传递实现了Parcelable接口的数据
                    bundle.putParcelableArrayList("detailDingDan",goodsList);
                    // The whole cart, not only this product, goes to the order confirmation page
                    // along with a fixed shop id "1", a shop name, the total and flag "ok".
                    Intent intent=new Intent(DetailWareActivity.this,QueRenDingDanActivity.class);
                    intent.putExtra("ddd",bundle);
                    intent.putExtra("shopId","1");
                    intent.putExtra("shopName","懒猫超市");
                    intent.putExtra("sum_price",""+price);
                    intent.putExtra("flag","ok");
                    startActivity(intent);
                }
            }
        });

        // The path from the "goods_url" extra is appended to the server's base path on the next
        // line.
        img.setDefaultImageResId(R.drawable.error);//图片显示异常就是置为错误图片
        //设置加载的图片url
        img.setImageUrl("http://203.0.113.1:8080/market"+url,imageLoader);

        /**
         * 获取商品介绍
         * 提交表单的名称：goodsId
         */
        StringRequest stringRequest=new StringRequest(Request.Method.POST, "http://203.0.113.1:8080/market/GetGoodsDescrip", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                dialog.dismiss();
                textView_intro.setText(s);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dialog.dismiss();
                Toast.makeText(context,"网络出问题了...",Toast.LENGTH_LONG).show();
            }
        }){
            @Override
            public Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> map=new HashMap<String, String>();
                map.put("goodsId",id);
                return map;
            }
        };
        //发送到请求队列
        mQueue.add(stringRequest);

    }

    @Override
    protected void onDestroy() {
        // Dismissing here keeps the progress dialog from outliving the activity when it closes
        // before the description response arrives.
        dialog.dismiss();
        super.onDestroy();
    }
}
