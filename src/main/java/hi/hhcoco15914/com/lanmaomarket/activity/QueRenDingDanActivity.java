/*
 * Shows an order-confirmation screen for goods handed over in the launching Intent, lets the user
 * choose payment method, remark, contact and voucher, then places the order. onCreate reads the
 * goods, shop, total and flag extras, fills the contact rows from the "appinfo" preferences, and
 * builds the item list; getData also assembles the body string that is later stored and sent.
 * onResume and onRestart re-read the remark and used-voucher amount from MyApplication and the
 * contact preferences, because the screens opened from onClick change those shared values. The
 * confirm button checks the voucher limit. For online payment it stores an unpaid order locally
 * and hands off to ZhiFuActivity; for cash on delivery it posts the order with Volley and records
 * it locally only after a "success" reply.
 */
package hi.hhcoco15914.com.lanmaomarket.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import hi.hhcoco15914.com.lanmaomarket.R;
import hi.hhcoco15914.com.lanmaomarket.data.goodsInfo;
import hi.hhcoco15914.com.lanmaomarket.net.VolleyUtil;
import hi.hhcoco15914.com.lanmaomarket.sql.DBHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QueRenDingDanActivity extends AppCompatActivity implements View.OnClickListener{

    private ImageView img_left;
    private TextView txt_remark;
    private TextView txt_gouwuquan;
    private TextView txt_gouwuquan1;
    private ListView listview;
    private Button btn;
    private SharedPreferences sharedPreferences;
    private RelativeLayout rl1;
    private RelativeLayout rl4;
    private RadioGroup radioGroup;
    private TextView txt_sumprice;
    private TextView txt_linkname;
    private TextView txt_linkphone;
    private TextView txt_linkadress;
    private Context context;


    private String shopId;//作为customerId提交
    private String shopName;
    private Bundle bundle;
    /**
     * Goods parcelled by the caller under "detailDingDan" inside the "ddd" bundle; getData expects
     * each num to parse as an int and each price as a double, otherwise onCreate throws
     * NumberFormatException.
     */
    private ArrayList<goodsInfo> list;
    /**
     * Order total as a decimal string from the Intent; the button handler parses it with
     * Double.parseDouble, so a missing or non-numeric extra throws when the order is confirmed.
     */
    private String sum_price;
    private List<Map<String, Object>> mData;
    private SimpleAdapter adapter;
    private String remarks = "";//备注
    private String payWay = "1";//支付方式(默认1为在线支付，2为货到付款）
    /**
     * Filled only by getData, which appends without resetting, so getData must run once per
     * instance or items would repeat in the stored and posted order.
     */
    private String body = "";//订单信息
    /**
     * "no" allows cash on delivery; any other value passed by the caller makes the offline branch
     * refuse with a toast.
     */
    private String flag = "no";
    private ScrollView scrollView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_que_ren_ding_dan);
        context = this;
        Intent i = getIntent();
        // The caller must supply the "ddd" bundle; without it the next line calls
        // getParcelableArrayList on null and onCreate throws.
        bundle = i.getBundleExtra("ddd");
        list = bundle.getParcelableArrayList("detailDingDan");
        shopId = i.getStringExtra("shopId");
        shopName = i.getStringExtra("shopName");

        sum_price = i.getStringExtra("sum_price");
        try{
            // The orders tab sends no flag: the order keeps the default "no".
            flag = i.hasExtra("flag") ? i.getStringExtra("flag") : flag;
        }catch (Exception e){}



        txt_remark = (TextView) findViewById(R.id.id_querendingdan_txt_remark);
        txt_gouwuquan1 = (TextView) findViewById(R.id.id_querendingdan_txt_gouwuquan1);
        txt_gouwuquan = (TextView) findViewById(R.id.id_querendingdan_txt_gouwuquan);
        img_left = (ImageView) findViewById(R.id.id_querendingdan_img_left);
        listview = (ListView) findViewById(R.id.id_querendingdan_listview);
        btn = (Button) findViewById(R.id.id_querendingdan_btn);
        rl1 = (RelativeLayout) findViewById(R.id.id_querendingdan_rl1);
        rl4 = (RelativeLayout) findViewById(R.id.id_querendingdan_rl4);

        scrollView = (ScrollView) findViewById(R.id.id_querendingdan_scrollview);
        radioGroup = (RadioGroup) findViewById(R.id.id_querendingdan_radiogroup);
        txt_sumprice = (TextView) findViewById(R.id.id_querendingdan_txt_sumprice);

        txt_linkname = (TextView) findViewById(R.id.id_querendingdan_txt_linkname);
        txt_linkphone = (TextView) findViewById(R.id.id_querendingdan_txt_linkphone);
        txt_linkadress = (TextView) findViewById(R.id.id_querendingdan_txt_linkadress);
        // Contact values come from the linkName, linkPhone and linkAdress keys; a null or empty
        // value leaves the layout's own text in place.
        sharedPreferences = getSharedPreferences("appinfo", MODE_PRIVATE);
        String linkname = sharedPreferences.getString("linkName", null);
        String linkphone = sharedPreferences.getString("linkPhone", null);

        String linkadress = sharedPreferences.getString("linkAdress", null);


        if (linkname != null && !linkname.equals("")) {
            txt_linkname.setText(linkname);
        }
        if (linkphone != null && !linkphone.equals("")) {
            txt_linkphone.setText(linkphone);
        }
        if (linkadress != null && !linkadress.equals("")) {
            txt_linkadress.setText(linkadress);
        }
        txt_sumprice.setText("￥"+sum_price);

        img_left.setOnClickListener(this);
        btn.setOnClickListener(this);
        rl1.setOnClickListener(this);
        rl4.setOnClickListener(this);
        txt_remark.setOnClickListener(this);

        // Keeps payWay in step with the checked radio button; any other id leaves the previous
        // value unchanged.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                switch (i) {
                    case R.id.id_querendingdan_radiobutton1:
                        payWay = "1";
                        break;
                    case R.id.id_querendingdan_radiobutton2:
                        payWay = "2";
                        break;
                }
            }
        });


        // Must run before the adapter is built, and it is also what fills body for the order.
        mData = getData();

        adapter = new SimpleAdapter(this, mData, R.layout.list_querendingdan,
                new String[]{"name", "num", "price",},
                new int[]{R.id.id_querendingdan_list_txt_name, R.id.id_querendingdan_list_txt_num, R.id.id_querendingdan_list_txt_price});
        listview.setAdapter(adapter);



    }

    /**
     * Builds one row map per item with the name, "X" plus the count, and the line total rounded to
     * two decimals. For example, num "3" and price "1.99" give 5.97, and the body becomes
     * "name/3/1.99". A price of "2" is written to body as "2.0" because it passes through
     * Double.parseDouble.
     */
    public List<Map<String, Object>> getData() {
        List<Map<String, Object>> mmData = new ArrayList<Map<String, Object>>();
        for(int i=0;i<list.size();i++) {
            goodsInfo goodsinfo = list.get(i);
            Map<String, Object> item = new HashMap<String, Object>();
            item.put("name", goodsinfo.goodsName);
            item.put("num", "X"+goodsinfo.num);
            // Math.round of the amount times 100 gives a long; dividing by 100.0 brings it back to
            // two decimal places.
            item.put("price", "" + Math.round(Integer.parseInt(goodsinfo.num)*(Double.parseDouble(goodsinfo.price))*100)/100.0);
            // Only the last item skips the trailing comma, so body is a comma-joined list of
            // name/count/price entries.
            if(i==list.size()-1){
                body = body+goodsinfo.goodsName + "/" + goodsinfo.num + "/" + Double.parseDouble(goodsinfo.price);
            }else{
                body = body+goodsinfo.goodsName + "/" + goodsinfo.num + "/" + Double.parseDouble(goodsinfo.price)+",";
            }

            mmData.add(item);

        }
        Log.v("out", body);
        return mmData;
    }

    /**
     * Runs each time the screen returns from the address, remark or voucher screens, so edits made
     * there appear here. A used voucher of zero leaves the earlier text as it is.
     */
    @Override
    public void onResume() {
        super.onResume();
        MyApplication app = (MyApplication) getApplication();
        String remarks = app.getRemarks();
        if (remarks != null && !remarks.equals("")) {
            txt_remark.setText(remarks);
        }
        Double usedgouwuquan = app.getUsedgouwuquan();
        if(usedgouwuquan>0){
            txt_gouwuquan1.setText(""+usedgouwuquan);
            txt_gouwuquan.setText("已使用购物券:"+usedgouwuquan);
        }

        // Returns the scroll position to the top after each return.
        scrollView.smoothScrollTo(0,0);

        sharedPreferences = getSharedPreferences("appinfo", MODE_PRIVATE);
        String linkname = sharedPreferences.getString("linkName", null);
        String linkphone = sharedPreferences.getString("linkPhone", null);
        String linkadress = sharedPreferences.getString("linkAdress", null);

        if (linkname != null && !linkname.equals("")) {
            txt_linkname.setText(linkname);
        }
        if (linkphone != null && !linkphone.equals("")) {
            txt_linkphone.setText(linkphone);
        }
        if (linkadress != null && !linkadress.equals("")) {
            txt_linkadress.setText(linkadress);
        }
        Log.v("outt", "执行了onresume");
    }
    /**
     * Repeats the refresh done in onResume, without the scroll; Android calls onResume after
     * onRestart, so both run on return.
     */
    public void onRestart() {
        super.onRestart();

        MyApplication app = (MyApplication) getApplication();
        String remarks = app.getRemarks();
        if (remarks != null && !remarks.equals("")) {
            txt_remark.setText(remarks);
        }
        Double usedgouwuquan = app.getUsedgouwuquan();
        if(usedgouwuquan>0){
            txt_gouwuquan1.setText(""+usedgouwuquan);
            txt_gouwuquan.setText("已使用购物券:"+usedgouwuquan);
        }


        sharedPreferences = getSharedPreferences("appinfo", MODE_PRIVATE);
        String linkname = sharedPreferences.getString("linkName", null);
        String linkphone = sharedPreferences.getString("linkPhone", null);
        String linkadress = sharedPreferences.getString("linkAdress", null);


        if (linkname != null && !linkname.equals("")) {
            txt_linkname.setText(linkname);
        }
        if (linkphone != null && !linkphone.equals("")) {
            txt_linkphone.setText(linkphone);
        }
        if (linkadress != null && !linkadress.equals("")) {
            txt_linkadress.setText(linkadress);
        }


        Log.v("outt", "执行了onrestart");
    }






    /**
     * Dispatches on the clicked view's id; each branch ends with break so the cases never fall
     * through.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.id_querendingdan_img_left:
                MyApplication app = (MyApplication) getApplication();
                // Clears the shared used-voucher amount so the next confirmation starts without a
                // voucher applied.
                app.setUsedgouwuquan(0.0);
                finish();
                break;
            case R.id.id_querendingdan_rl1:
                // The address, remark and voucher editors write into preferences or MyApplication,
                // which onResume reads back.
                startActivity(new Intent(this, adminAdressActivity.class));

                break;
            case R.id.id_querendingdan_txt_remark:
                startActivity(new Intent(this, RemarkActivity.class));
                break;
            case R.id.id_querendingdan_rl4:
                startActivity(new Intent(this, UseGouwuquanActivity.class));
                break;

            case R.id.id_querendingdan_btn:
                // The order id is the current millisecond count followed by the stored userName,
                // for example 12345 with "bob" giving "12345bob". A missing userName appends the
                // text "null".
                final String dingdanId = System.currentTimeMillis()+getSharedPreferences("appinfo", MODE_PRIVATE).getString("userName",null);
                MyApplication app5 = (MyApplication ) getApplication();
                // Declared final so the Volley callbacks and the delayed Runnable can capture it.
                final Double gouwuquan1 = app5.getUsedgouwuquan();


                //计算订单总价，如果使用的购物券大于总价的5%，提示：购物券不能超过
                Double total = Double.parseDouble(sum_price);
                // total/20 is 5% of the total. With a total of 100, a voucher of 6 is rejected and
                // 5 is accepted because the check is strictly less-than. The break leaves the
                // switch with nothing stored or sent.
                if((total/20)<gouwuquan1){
                    Toast.makeText(context,"购物券不能超过总金额的5%",Toast.LENGTH_LONG).show();
                    break;
                }

                // Online payment path: it never reaches the flag check or the network request
                // below.
                if(payWay.equals("1")){
                    sharedPreferences = getSharedPreferences("appinfo", MODE_PRIVATE);
                    String linkname = sharedPreferences.getString("linkName", null);
                    String linkphone = sharedPreferences.getString("linkPhone", null);
                    String linkadress = sharedPreferences.getString("linkAdress", null);
                    // All three contact fields must be present and non-empty before anything is
                    // stored.
                    if (linkadress ==null||linkadress.equals("")||linkname ==null||linkname.equals("")||linkphone ==null||linkphone.equals("")){
                        Toast.makeText(context,"联系人信息不能为空!",Toast.LENGTH_LONG).show();
                        break;
                    }
                    // Stores the order with status "未支付" before payment. The columns are id, shop
                    // name, shop id, body, status, total, date and phone, and shopId must be
                    // numeric or Integer.parseInt throws before the insert.
                    DBHelper dbHelper = new DBHelper(context, "lanmao.db", 1);
                    SQLiteDatabase db = dbHelper.getReadableDatabase();
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    String time = sdf.format(new Date());
                    MyApplication myApplication = (MyApplication) getApplication();
                    String phoneNum = myApplication.getPhoneNum();
                    String flag = "未支付";
                    String sql = "insert into OrderForm values(?,?,?,?,?,?,?,?)";
                    db.execSQL(sql, new Object[]{dingdanId, shopName, Integer.parseInt(shopId), body, flag, Double.parseDouble(sum_price), time, phoneNum});
                    db.close();
                    Intent i = new Intent(this,ZhiFuActivity.class);
                    i.putExtra("shopId",shopId);
                    i.putExtra("userPhone",phoneNum);

                    // The amount due is the total minus the used voucher, so 100 with a voucher of
                    // 5 passes "95.0" as a decimal string. The offline request instead sends whole
                    // cents.
                    Double toPay = Double.parseDouble(sum_price)-myApplication.getUsedgouwuquan();
                    i.putExtra("sum",""+toPay);
                    i.putExtra("goodsInfo",body);
                    i.putExtra("dingdanId",dingdanId);
                    MyApplication app1 = (MyApplication) getApplication();
                    String remarks = app1.getRemarks();

                    Double gouwuquan = app1.getUsedgouwuquan();

                    i.putExtra("shopVolume",""+gouwuquan);
                    i.putExtra("remarkes",remarks);

                    i.putExtra("linkedPhone",linkphone);
                    i.putExtra("address",linkadress);
                    startActivity(i);
                    break;
                }
                // Cash-on-delivery path (payWay "2"), allowed only when the caller left flag at
                // "no".
                if(flag.equals("no")) {

                    // init must come before getmRequestQueue so the queue exists.
                    VolleyUtil.init(this);
                    final RequestQueue mQueue = VolleyUtil.getmRequestQueue();
                    sharedPreferences = getSharedPreferences("appinfo", MODE_PRIVATE);
                    final String linkname = sharedPreferences.getString("linkName", null);
                    final String linkphone = sharedPreferences.getString("linkPhone", null);

                    final String linkadress = sharedPreferences.getString("linkAdress", null);
                    // Posts the order; only a response body equal to "success" counts as accepted.
                    StringRequest stringRequest = new StringRequest(Request.Method.POST, "http://203.0.113.1:8080/market/GiveListInfo", new Response.Listener<String>() {
                        @Override
                        public void onResponse(String s) {
                            //orderNo,customerId,userPhone,sum,shopVolume,address,linkedPhone,goodsInfo,remarkes
                            if (s.equals("success")) {
                                // On acceptance, records the order locally as "下单成功", empties the
                                // cart in MyApplication and shows a toast, then finishes after a
                                // delay.
                                DBHelper dbhelper = new DBHelper(context, "lanmao.db", 1);
                                SQLiteDatabase db = dbhelper.getReadableDatabase();
                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                                String time = sdf.format(new Date());
                                MyApplication myApplication =(MyApplication)getApplication();
                                String phoneNum = myApplication.getPhoneNum();
                                myApplication.clearGoodsList();//清空购物车
                                String flag = "下单成功";
                                String sql = "insert into OrderForm values(?,?,?,?,?,?,?,?)";
                                db.execSQL(sql, new Object[]{dingdanId, shopName, Integer.parseInt(shopId), body, flag, Double.parseDouble(sum_price), time, phoneNum});

                                db.close();

                                Toast.makeText(getApplicationContext(),"下单成功！",Toast.LENGTH_SHORT).show();
                                // After 2000 ms it deducts the used voucher from the balance,
                                // clears the used amount, opens MainActivity and closes this
                                // screen.
                                new Handler().postDelayed(new Runnable() {
                                    public void run() {
                                        MyApplication myApplication =(MyApplication)getApplication();
                                        // For example, a balance of 20 with 5 used leaves 15.
                                        myApplication.setGouWuQuan(myApplication.getGouWuQuan()-gouwuquan1);
                                        myApplication.setUsedgouwuquan(0.0);
                                        startActivity(new Intent(QueRenDingDanActivity.this, MainActivity.class));
                                        finish();
                                    }
                                }, 2000);
                            } else {
                                // Any other reply leaves the cart, the voucher and the local table
                                // untouched.
                                Toast.makeText(QueRenDingDanActivity.this.context, "下单失败了！", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            // Network or HTTP failures also store nothing; the Volley message is
                            // appended to the toast.
                            Toast.makeText(QueRenDingDanActivity.this.context, "网络出问题了，下单失败hah！" + volleyError.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }) {
                        @Override
                        public Map<String, String> getParams() throws AuthFailureError {
                            Map<String, String> map = new HashMap<String, String>();
                            map.put("orderNo", dingdanId);
                            map.put("customerId", shopId);

                            MyApplication myApplication3 =(MyApplication) getApplication();
                            String phoneNum =myApplication3.getPhoneNum();
                            String remarks = myApplication3.getRemarks();

                            map.put("userPhone", phoneNum);

                            // The sum is sent in cents. "12.34" times 100 may give slightly less
                            // than 1234, and Math.round brings it to 1234 where a plain int cast
                            // could give 1233.
                            double temp = Double.parseDouble(sum_price)*100;
                            int sum = (int)Math.round(temp);
                            String amount = ""+sum;
                            map.put("sum", amount);
                            // The voucher is sent as a Double string such as "5.0" and is not
                            // subtracted from sum here.
                            map.put("shopVolume", String.valueOf(gouwuquan1));
                            map.put("address", linkadress);//此处地址为联系人信息
                            map.put("goodsInfo", body);
                            map.put("linkedPhone", linkphone);
                            // The remark is prefixed with the cash-on-delivery marker; a null
                            // remark would be sent as "*货到付款*null".
                            map.put("remarkes", "*货到付款*"+remarks);
                            map.put("way", "offlinepay");
                            return map;
                        }
                    };
                    // The contact check runs after the request is built, and the request is queued
                    // only when all three fields are present.
                    if (linkadress ==null||linkadress.equals("")||linkname ==null||linkname.equals("")||linkphone ==null||linkphone.equals("")){
                        Toast.makeText(context,"联系人信息不能为空!",Toast.LENGTH_LONG).show();

                    }else{
                        mQueue.add(stringRequest);
                    }

                }else{
                    // Reached when the caller passed a flag other than "no"; no order is stored or
                    // sent.
                    Toast.makeText(context,"土特产和0元购商品不能货到付款!",Toast.LENGTH_LONG).show();
                }




                break;
        }
    }

}
