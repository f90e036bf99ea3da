/*
 * Runs checkout for one order. It reads the order's fields from the launching Intent, shows the id
 * and total, and closes itself after a 900-second countdown driven by mThread messages to handler.
 * The pay button posts the order to get a charge string, then starts the payment activity for a
 * result. Only a "success" result submits the order to a second endpoint. If that endpoint answers
 * "success", the code updates MyApplication and the local OrderForm row, then returns to
 * MainActivity.
 */
package hi.hhcoco15914.com.lanmaomarket.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import hi.hhcoco15914.com.lanmaomarket.R;
import hi.hhcoco15914.com.lanmaomarket.net.VolleyUtil;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

public class ZhiFuActivity extends AppCompatActivity implements View.OnClickListener{
    private Context context;
    private Intent i;
    private ImageView img_left,img_wx,img_zhifubao;
    private Button btn;
    private TextView txt,txt_name2,txt_sum_price;
    private Handler handler;
    private String dingdanId;
    /**
     * Remaining seconds of the payment window (900 = 15 minutes). It is both the displayed
     * countdown and mThread's stop condition: the thread loops while it is zero or more.
     */
    private long sum = 900;
    private String sum_price;
    /**
     * Starts as "wx" to match img_wx being selected in onCreate. The two method buttons switch it
     * between "wx" and "alipay", and it is sent as payWay.
     */
    private String payWay = "wx";
    private String shopId,phoneNum,shopVolume,remarkes,linkedPhone;
    private String body,address; //body是商品信息
    /**
     * Matched in onActivityResult to recognise the reply from the payment activity.
     */
    private static final int REQUEST_CODE_PAYMENT = 1;
    private RequestQueue mQueue;
    @Override
    protected void onCreate(Bundle savedInstanceState) {  //这里传递过来dingdanId，商家id，
          super.onCreate(savedInstanceState);                       //商家电话，总价，购物券，备注，联系电话，地址
        setContentView(R.layout.activity_zhi_fu);

        context = this;
        i = getIntent();
        dingdanId = i.getStringExtra("dingdanId");

        shopId = i.getStringExtra("shopId");
        phoneNum = i.getStringExtra("userPhone");
        sum_price = i.getStringExtra("sum");
        body = i.getStringExtra("goodsInfo");
        shopVolume = i.getStringExtra("shopVolume");
        remarkes = i.getStringExtra("remarkes");
        linkedPhone = i.getStringExtra("linkedPhone");
        address = i.getStringExtra("address");

        Log.v("outt",dingdanId);

        txt = (TextView) findViewById(R.id.id_zhifu_txt_time);
        txt_name2 = (TextView) findViewById(R.id.id_zhifu_txt_name2);
        txt_name2.setText(dingdanId);
        img_left = (ImageView) findViewById(R.id.id_zhifu_img_left);
        btn = (Button) findViewById(R.id.id_zhifu_btn);
        img_wx = (ImageView) findViewById(R.id.id_zhifu_btn1);
        img_wx.setSelected(true);
        img_zhifubao = (ImageView) findViewById(R.id.id_zhifu_btn2);
        txt_sum_price = (TextView) findViewById(R.id.id_zhifu_txt_sum2);
        txt_sum_price.setText(sum_price);

        img_left.setOnClickListener(this);
        btn.setOnClickListener(this);
        img_wx.setOnClickListener(this);
        img_zhifubao.setOnClickListener(this);


        // Formatting milliseconds as mm:ss turns remaining seconds into a clock: 899 becomes
        // 899000 ms and shows "14:59".
        final SimpleDateFormat sf = new SimpleDateFormat("mm:ss");
        sf.setTimeZone(TimeZone.getTimeZone("GMT")); //剩余秒数按时长显示，与时区无关

        // handler is assigned right after the thread starts; the thread sleeps one second before
        // it sends its first message.
        new mThread().start();
        handler = new Handler()
        {
            @Override
            public void handleMessage(Message msg) {
                if(msg.what == 1)  //改变时间
                {
                    // Each tick removes one second on the main thread, so the first message after
                    // launch shows 899.
                    sum--;
                    String time = sf.format(sum * 1000);
                    txt.setText("支付剩余时间 ：" + time);

                    if(sum <= 0){
                        //时间到，关闭支付界面
                        finish();
                    }
                }
            }
        };


    }

    @Override
    protected void onDestroy() {
        // Any negative value fails mThread's sum >= 0 check, so the loop exits after its current
        // sleep.
        sum = -1; //结束计时线程
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Other request codes and non-OK results are ignored, and the screen stays open with the
        // countdown still running.
        if (requestCode == REQUEST_CODE_PAYMENT) { //在线支付
            if (resultCode == Activity.RESULT_OK) {
                String result = data.getExtras().getString("pay_result");
                /* 处理返回值
                 * "success" - 支付成功
                 * "fail"    - 支付失败
                 * "cancel"  - 取消支付
                 * "invalid" - 不支持在线支付
                 */

                Log.v("out","支付结果:"+result);

                // A result outside these four strings matches no case and leaves the screen open.
                switch (result){
                    case "success":
                        Toast.makeText(context,"支付成功！",Toast.LENGTH_SHORT).show();
                        //请求网络
                        VolleyUtil.init(ZhiFuActivity.this);
                        mQueue = VolleyUtil.getmRequestQueue();

                        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                                "http://203.0.113.1:8080/market/GiveListInfo",	new Response.Listener<String>() {
                            @Override
                            public void onResponse(String s) {
                                // Only the exact body "success" counts. Any other body shows the
                                // failure toast and keeps the screen open.
                                if(s.equals("success"))
                                {
                                    MyApplication myApplication = (MyApplication) ZhiFuActivity.this.getApplication();

                                    myApplication.clearGoodsList();
                                    //更新商品和购物券
                                    myApplication.setGouWuQuan(myApplication.getGouWuQuan() - Double.parseDouble(shopVolume));
                                    myApplication.setUsedgouwuquan(0.0);

                                    //去数据库中更新订单的状态
                                    SQLiteDatabase db = context.openOrCreateDatabase("lanmao.db",SQLiteDatabase.OPEN_READWRITE,null);

                                    String str = "update OrderForm set state = '下单成功' where orderId = ?";
                                    db.execSQL(str, new Object[]{dingdanId});
                                    db.close();
                                    Log.v("out",str);

                                    //返回主界面

                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            startActivity(new Intent(ZhiFuActivity.this,MainActivity.class));
                                            finish();
                                        }
                                    }, 2000);

                                }else
                                {
                                    Toast.makeText(context,"下单失败了！",Toast.LENGTH_SHORT).show();
                                }
                            }
                        },new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError volleyError) {
                                Toast.makeText(context,"下单失败了！",Toast.LENGTH_SHORT).show();
                            }
                        })
                        {
                            @Override
                            public Map<String, String> getParams() throws AuthFailureError {
                                Map<String,String> map = new HashMap<String, String>();

                                map.put("orderNo",dingdanId); //订单号
                                map.put("customerId",shopId); //商家id

                                map.put("userPhone",phoneNum); //用户账号
                                Double temp = Double.parseDouble(sum_price);
                                // Unlike the amount in the pay request, this value is not rounded
                                // and keeps a double's text form: a total of "12.5" is sent as
                                // "1250.0".
                                map.put("sum",temp * 100 + "");
                                map.put("shopVolume",shopVolume);  //购物券
                                map.put("address",address);
                                map.put("goodsInfo",body); //商品信息
                                map.put("linkedPhone",linkedPhone); //联系电话
                                // The prefix marks these remarks as belonging to an online-paid
                                // order.
                                map.put("remarkes","*在线支付*" + remarkes);
                                map.put("way","onlinepay");

                                return map;
                            }
                        };
                        mQueue.add(stringRequest);
                        break;
                    case "cancel":
                        Toast.makeText(context,"支付取消！",Toast.LENGTH_SHORT).show();
                        finish();
                        break;
                    case "fail":
                        Toast.makeText(context,"支付失败！",Toast.LENGTH_SHORT).show();
                        finish();
                        break;
                    case "invalid":
                        Toast.makeText(context,"不支持在线支付！",Toast.LENGTH_SHORT).show();
                        finish();
                        break;
                }

                String errorMsg = data.getExtras().getString("error_msg");
                String extraMsg = data.getExtras().getString("extra_msg");
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch(v.getId())
        {
            case R.id.id_zhifu_img_left: finish();break;
            // The two method buttons are mutually exclusive: each sets payWay, selects its own
            // image and clears the other.
            case R.id.id_zhifu_btn1:  //微信支付
            {
                Log.v("outt","点击 了微信支付");
                payWay = "wx";
                img_wx.setSelected(true);
                img_zhifubao.setSelected(false);
                break;
            }
            case R.id.id_zhifu_btn2:
            {
                Log.v("outt","点击了支付宝支付");
                payWay = "alipay";
                img_zhifubao.setSelected(true);
                img_wx.setSelected(false);
                break;
            }
            case R.id.id_zhifu_btn: //点击了支付，发起支付请求
            {
                Log.v("outt","点击 了支付");
                VolleyUtil.init(this);
                mQueue = VolleyUtil.getmRequestQueue();
                // First payment step: the server turns the order id, amount and method into a
                // charge string. The success listener passes that string unchanged to the payment
                // activity.
                StringRequest stringRequest = new StringRequest(Request.Method.POST,
                        "http://203.0.113.1:8080/market/PayRequestServlet",
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String s) {

                                //启动支付界面
                                Log.v("outt", "支付success" + s);
                                Intent intent = new Intent();
                                String packageName = getPackageName();
                                // The payment activity is addressed by this app's own package name
                                // plus ".wxapi.WXPayEntryActivity", so a class of that name must
                                // be declared in this app.
                                ComponentName componentName = new ComponentName(packageName, packageName + ".wxapi.WXPayEntryActivity");
                                intent.setComponent(componentName);
                                // The raw response body is the charge. The outcome comes back in
                                // onActivityResult under REQUEST_CODE_PAYMENT.
                                intent.putExtra("com.pingplusplus.android.PaymentActivity.CHARGE", s);

                                //获得返回值
                                startActivityForResult(intent, REQUEST_CODE_PAYMENT);
                            }
                        },new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError volleyError) {
                                // A failed request is only logged, so the user stays on this
                                // screen with no message.
                                Log.v("outt","支付fail" + volleyError.getMessage());
                            }
                        }){
                    @Override
                    public Map<String, String> getParams() throws AuthFailureError {
                        Map<String, String> map = new HashMap<String, String>();  //amount
                        map.put("orderNo", dingdanId);

                        String amount = "";

                        // The amount is sent as a whole number of hundredths. Rounding absorbs
                        // binary error: "0.29" × 100 gives 28.999999999999996, which rounds to 29.
                        double temp = Double.parseDouble(sum_price) * 100;
                        int sum = (int)Math.round(temp);
                        amount = sum + "";
                        Log.v("out", "支付额" + amount);
                        map.put("amount",amount);

                        map.put("payWay", payWay);
                        map.put("subject", "懒猫超市");
                        map.put("body", "商品列表");

                        return map;
                    }
                };
                mQueue.add(stringRequest);
                break;
            }
        }
    }

    /**
     * Countdown ticker. Once a second it sends a what = 1 message to handler, which does the
     * decrement and the label update on the main thread.
     */
    public class mThread extends Thread{
        @Override
        public void run() {
            while(sum >= 0)
            {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                Message msg = new Message();
                msg.what = 1;
                handler.sendMessage(msg);
            }
        }
    }


}
