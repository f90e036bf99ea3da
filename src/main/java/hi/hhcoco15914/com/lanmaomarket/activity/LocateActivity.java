/*
 * Registers a shop as a franchise after a fee payment. onCreate reads addr, latitude and longitude
 * from the launching intent and binds the form; tapping the location text starts a location client
 * whose MyLocationListener overwrites those three fields once a fix with an address arrives. The
 * submit button checks the form and builds a registration request and a charge request, then after
 * one second asks for the payment method. Confirming queues the charge request, whose response
 * launches the payment screen for a result. Only when onActivityResult reports success is the
 * stored registration request queued, carrying the form values captured at submit and the current
 * location fields.
 */
package hi.hhcoco15914.com.lanmaomarket.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import hi.hhcoco15914.com.lanmaomarket.R;
import hi.hhcoco15914.com.lanmaomarket.net.VolleyUtil;

import java.util.HashMap;
import java.util.Map;

public class LocateActivity extends AppCompatActivity implements View.OnClickListener {

    private TextView txt, txt_left;
    private TextView txt_look;

    private LocationClient mLocationClient;
    private MyLocationListener mMyLocationListener;
    private ProgressDialog dialog;
    private Context context;

    /**
     * These start as extras from the launching intent and are replaced by each location fix; all
     * three go out with the registration, and latitude must be non-null before a submit is
     * accepted.
     */
    private String latitude, longitude, addr;

    private EditText edit1, edit2, edit3, edit4, edit5;

    private CheckBox checkBox1, checkBox2;

    private Button btn;

    private double flag = 0.0;

    /**
     * High-accuracy mode with WGS84 coordinates; both are applied to the client in initLocation.
     */
    private LocationClientOption.LocationMode tempMode = LocationClientOption.LocationMode.Hight_Accuracy;
    private String tempcoor = "wgs84";

    private RequestQueue mQueue;
    /**
     * The registration request is built on submit but queued only from onActivityResult after a
     * successful payment, so it has to live in a field rather than a local.
     */
    private StringRequest stringRequest;

    /**
     * Request code that ties the payment screen's result back to onActivityResult.
     */
    private static final int REQUEST_CODE_PAYMENT = 2;
    /**
     * Payment channel sent with the charge request; the choice dialog updates it, and it starts at
     * the value for the first dialog entry.
     */
    private String payWay = "alipay";
    /**
     * Order number, regenerated each time the charge request's parameters are built.
     */
    private String dingdanId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_locate);

        context = this;

        Intent i=getIntent();
        addr = i.getStringExtra("addr");
        latitude = i.getStringExtra("latitude");
        longitude = i.getStringExtra("longitude");

        dialog = new ProgressDialog(this);
        dialog.setMessage("正在定位中...");

        txt = (TextView) findViewById(R.id.id_locate_txt2);
        txt.setOnClickListener(this);

        txt_left = (TextView) findViewById(R.id.id_locate_txt_left);
        txt_left.setOnClickListener(this);

        btn = (Button) findViewById(R.id.id_locate_btn);
        btn.setOnClickListener(this);

        txt_look = (TextView) findViewById(R.id.id_locate_txt_look);
        txt_look.setOnClickListener(this);

        edit1 = (EditText) findViewById(R.id.id_locate_edit1);
        edit2 = (EditText) findViewById(R.id.id_locate_edit2);
        edit3 = (EditText) findViewById(R.id.id_locate_edit3);
        edit4 = (EditText) findViewById(R.id.id_locate_edit4);
        edit5 = (EditText) findViewById(R.id.id_locate_edit5);

        checkBox1 = (CheckBox) findViewById(R.id.id_locate_checkbox1);
        checkBox2 = (CheckBox) findViewById(R.id.id_locate_checkbox2);


    }

    @Override
    protected void onDestroy() {
        dialog.dismiss();
        // The location client stays null until the locate text has been tapped, hence the check.
        if (mLocationClient != null) {
            mLocationClient.stop();
        }
        super.onDestroy();
    }

    private void initLocation() {

        LocationClientOption option = new LocationClientOption();
        option.setAddrType("all");//返回的定位结果包含地址信息
        option.setLocationMode(tempMode);//设置定位模式
        option.setCoorType(tempcoor);
        // Fixes repeat every 2000 ms until the listener stops the client after the first fix that
        // carries an address.
        int span = 2000;//设置发起定位请求的间隔时间为2000ms
        option.setScanSpan(span);
        option.setIsNeedAddress(true);//返回的定位结果包含地址信息
        option.setOpenGps(true);//设置需要GPS
        option.setLocationNotify(true);
        option.setIgnoreKillProcess(false);
        option.setEnableSimulateGps(false);

        option.setIsNeedLocationDescribe(true); //可选，设置是否需要地址描述

        option.setIsNeedLocationPoiList(true);

        mLocationClient.setLocOption(option);

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.id_locate_txt_left:
                finish();
                break;
            case R.id.id_locate_txt2:
                // Any client from an earlier tap is stopped first, so repeated taps do not leave
                // several clients reporting at once.
                dialog.show();
                if (mLocationClient != null) {
                    mLocationClient.stop();
                }

                // The application context is used so the client is not tied to this activity
                // instance.
                mLocationClient = new LocationClient(this.getApplicationContext());//声明LocateClient类
                mMyLocationListener = new MyLocationListener();

                // 注册监听函数

                mLocationClient.registerLocationListener(mMyLocationListener);

                // 配置定位SDK各配置参数，比如定位模式、定位时间间隔、坐标系类型等

                initLocation();

                mLocationClient.start();   //开始定位

                break;
            case R.id.id_locate_txt_look:

                startActivity(new Intent(this, JoinStep1Activity.class));
                break;

            case R.id.id_locate_btn:

                final String name = edit1.getText().toString();
                final String shopName = edit2.getText().toString();
                final String phoneNum = edit3.getText().toString();
                final String password = edit4.getText().toString();
                final String cofirmpassword = edit5.getText().toString();

                Log.v("outt", name + shopName + phoneNum);

                // All five fields must be non-empty and a location must be known, from either the
                // intent or a fix; otherwise a toast asks the user to refill the form.
                if (latitude != null && !name.equals("") && name != null
                        && shopName != null && !shopName.equals("")
                        && phoneNum != null && !phoneNum.equals("")
                        && password != null && !password.equals("")
                        && cofirmpassword != null && !cofirmpassword.equals("")) {

                        // Both check boxes must be ticked before anything is sent; if either is
                        // clear the tap does nothing and shows no message.
                        if (checkBox2.isChecked() && checkBox1.isChecked()) {

                            //获取商家信息注册

                            VolleyUtil.init(this);

                            mQueue = VolleyUtil.getmRequestQueue();

                            // Built now but not queued here; onActivityResult adds it to the queue
                            // only when the payment result is success.
                            stringRequest = new StringRequest(Request.Method.POST, "http://203.0.113.1:8080/market/CustomerRegisterServlet",
                                    new Response.Listener<String>() {
                                        @Override
                                        public void onResponse(String s) {
                                            // Any registration response counts as success: the
                                            // body is not read, the success screen opens and this
                                            // screen closes.
                                            Toast.makeText(context, "加盟成功!", Toast.LENGTH_LONG).show();
                                            startActivity(new Intent(LocateActivity.this, ZhiFuSucessActivity.class));
                                            finish();
                                        }
                                    }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError volleyError) {
                                    Log.v("outt", "error商家加盟" + volleyError.getMessage());

                                }
                            }) {

                                @Override
                                protected Map<String, String> getParams() {
                                    Map<String, String> map = new HashMap<String, String>();
                                    map.put("phoneNum", phoneNum);
                                    map.put("name", name);
                                    map.put("shopName", shopName);
                                    map.put("password", password);
                                    map.put("repassword", cofirmpassword);
                                    map.put("city", addr);
                                    map.put("latitude", latitude);
                                    map.put("longitude", longitude);
                                    return map;
                                }
                            };

                            // The charge request is queued only by the dialog's confirm button;
                            // its response starts the payment step.
                            final StringRequest stringRequest_getCharge = new StringRequest(Request.Method.POST, "http://203.0.113.1:8080/market/PayRequestServlet",
                                    new Response.Listener<String>() {
                                        @Override
                                        public void onResponse(String s) {
                                            Log.v("outt", "加盟支付success" + s);
                                            Intent intent = new Intent();
                                            String packageName = getPackageName();
                                            // The charge response body is passed on unparsed as
                                            // the extra, and the payment screen is started for a
                                            // result so its outcome returns under
                                            // REQUEST_CODE_PAYMENT.
                                            ComponentName componentName = new ComponentName(packageName, packageName + ".wxapi.WXPayEntryActivity");
                                            intent.setComponent(componentName);
                                            intent.putExtra("com.pingplusplus.android.PaymentActivity.CHARGE", s);
                                            LocateActivity.this.startActivityForResult(intent, REQUEST_CODE_PAYMENT);
                                        }
                                    }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError volleyError) {
                                    Log.v("outt", "加盟支付fail" + volleyError.getMessage());
                                }
                            }
                            ) {
                                @Override
                                public Map<String, String> getParams() throws AuthFailureError {
                                    Map<String, String> map = new HashMap<String, String>();
                                    // The order number is the current millisecond time followed by
                                    // the phone number, e.g. time 1234 and phone 555 give 1234555;
                                    // it is rebuilt whenever Volley asks for the parameters.
                                    dingdanId = System.currentTimeMillis() + phoneNum;
                                    map.put("orderNo", dingdanId);
                                    map.put("amount", "100");
                                    // payWay is read when the request is sent, which happens after
                                    // the dialog is confirmed, so the channel picked in the dialog
                                    // is the one used.
                                    map.put("payWay", payWay);
                                    map.put("subject", "懒猫超市");
                                    map.put("body", "商店加盟费用");
                                    return map;
                                }
                            };

                            //先支付
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {

                                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                    builder.setTitle("加盟费用：1元");
                                    // Item 0 is preselected to match the alipay default; index 0
                                    // maps to alipay and any other index to wx.
                                    builder.setSingleChoiceItems(R.array.payWay, 0, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            if (which == 0)
                                                payWay = "alipay";
                                            else
                                                payWay = "wx";
                                        }
                                    });
                                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Only the confirm button starts the payment; cancel
                                            // just closes the dialog and leaves the form as it was
                                            // filled.
                                            mQueue.add(stringRequest_getCharge);
                                        }
                                    });
                                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                        }
                                    });
                                    // This local dialog shadows the progress dialog field inside
                                    // the runnable.
                                    AlertDialog dialog = builder.create();
                                    dialog.show();
                                }
                            }, 1000);

                        }
                } else
                    Toast.makeText(this, "信息不正确，请检查重填!", Toast.LENGTH_LONG).show();


                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {


        // Only results for the payment request are handled, and RESULT_OK is required before the
        // pay_result extra is read.
        if (requestCode == REQUEST_CODE_PAYMENT) {
            if (resultCode == Activity.RESULT_OK) {
                String result = data.getExtras().getString("pay_result");
                //处理返回值
                // "success" - payment succeed
                // "fail"    - payment failed
                // "cancel"  - user canceld
                // "invalid" - payment plugin not installed
                Log.v("out", "支付结果:" + result);

                // success registers the shop by queuing the saved request; cancel, fail and
                // invalid each show a message and close the screen; any other value does nothing.
                switch (result) {
                    case "success":

                        Toast.makeText(context, "支付成功！", Toast.LENGTH_SHORT).show();

                        VolleyUtil.init(this);
                        mQueue = VolleyUtil.getmRequestQueue();
                        mQueue.add(stringRequest);
                        break;
                    case "cancel":

                        Toast.makeText(context, "支付取消！", Toast.LENGTH_SHORT).show();
                        finish();
                        break;
                    case "fail":
                        Toast.makeText(context, "支付失败！", Toast.LENGTH_SHORT).show();
                        finish();
                        break;
                    case "invalid":
                        Toast.makeText(context, "不支持在线支付！", Toast.LENGTH_SHORT).show();
                        finish();
                        break;

                }

                data.getExtras().getString("error_msg");
                data.getExtras().getString("extra_msg");

            }
        }


    }

    /**
     * Receives fixes from the location client; each fix overwrites latitude and longitude, and the
     * first one that carries an address string ends locating.
     */
    public class MyLocationListener implements BDLocationListener {
        @Override

        public void onReceiveLocation(BDLocation location) {

            System.out.println("*******&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&" + location.getLatitude());
            System.out.println("!!!!!!!!" + location.getAltitude());

            latitude = location.getLatitude() + "";
            longitude = location.getLongitude() + "";
            flag = location.getLatitude();

            String allAddr = location.getAddrStr();

            // A fix without an address leaves the progress dialog open and the client running, so
            // the next fix 2000 ms later is tried.
            if (location.getAddrStr() != null) {
                dialog.dismiss();
                mLocationClient.unRegisterLocationListener(mMyLocationListener);
                mLocationClient.stop();

                // Keeps the text after the first 省, e.g. A省B市C becomes B市C; with no 省, indexOf
                // gives -1, so the start index is 0 and the whole address is kept.
                addr = allAddr.substring(allAddr.indexOf("省") + 1);

                txt.setText(addr);

            }

        }
    }

}
