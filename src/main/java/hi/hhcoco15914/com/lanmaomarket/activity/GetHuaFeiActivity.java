/*
 * Runs a phone-bill voucher draw for the logged-in phone number. Tapping the image shows a
 * progress dialog and POSTs the phone number to ask how many draws remain. If the reply parses to
 * a positive count, a random value from 1 to 81 is picked on the device and POSTed with the phone
 * number to claim it. A reply of "成功" adds the value to the voucher total on MyApplication and
 * shows a result dialog. Any other reply, a zero count or a failed claim closes the page with a
 * toast, and a missing phone number sends the user to login.
 */
package hi.hhcoco15914.com.lanmaomarket.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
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

import java.util.HashMap;
import java.util.Map;

import pl.droidsonroids.gif.GifImageView;

/**
 * 兑换话费的逻辑操作
 *
 */
public class GetHuaFeiActivity extends AppCompatActivity {

    private Context context;
    private ImageView img;
    private TextView txt,txt_explain;
    private Animation myAlphaAnimation;
    private GifImageView img_no;
    private String phoneNum;
    private RequestQueue mQueue;
    private AlertDialog dialog;
    private ProgressDialog progressDialog;
    /**
     * Draws left as last reported by the server; the result dialog reads it to show count-1.
     */
    private int count=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_hua_fei);

        txt_explain=(TextView)findViewById(R.id.id_gethuafei_txt2);
        txt_explain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(GetHuaFeiActivity.this,ExplainActivity.class));
            }
        });
        MyApplication myApplication=(MyApplication)GetHuaFeiActivity.this.getApplication();

        progressDialog=new ProgressDialog(GetHuaFeiActivity.this);
        progressDialog.setMessage("正在抽奖中...");
        img=(ImageView)findViewById(R.id.id_gethuafei_img);
        phoneNum=myApplication.getPhoneNum();
        // finish() does not return from onCreate, so the rest of setup below still runs before the
        // activity closes.
        if(phoneNum==null||phoneNum.equals("")){
            Toast.makeText(GetHuaFeiActivity.this,"你还未登陆!",Toast.LENGTH_SHORT).show();
            startActivity(new Intent(GetHuaFeiActivity.this,LoginActivity.class));
            this.finish();
        }
        //获取加载动画
        myAlphaAnimation= AnimationUtils.loadAnimation(GetHuaFeiActivity.this,R.anim.loading);
        //为动画添加速度
        LinearInterpolator interpolator=new LinearInterpolator();
        myAlphaAnimation.setInterpolator(interpolator);
        context=this;
        VolleyUtil.init(context);
        mQueue=VolleyUtil.getmRequestQueue();

        //判断是否有抽奖资格
        /**
         * 获取是否有抽奖机会
         * 上传phoneNum
         * 返回抽奖次数几次
         */
        final StringRequest stringRequest=new StringRequest(Request.Method.POST, "http://203.0.113.1:8080/market/GetGrapChance", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Log.v("out","话费券次数:"+s);
                // The body must be a plain integer; "2" gives count 2 and allows a draw.
                count=Integer.parseInt(s);
                if(count>0){

                    //生成随机数
                    final double value= Math.round(Math.random()*80+1);
                    StringRequest stringRequest1=new StringRequest(Request.Method.POST, "http://203.0.113.1:8080/market/GetBills", new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {

                            progressDialog.dismiss();
                            if(response.equals("成功")){
                                //获取原来的话费券，加上新的
                                MyApplication myApplication=(MyApplication)GetHuaFeiActivity.this.getApplication();
                                //获取原来的
                                double temp=myApplication.getHuafeiquan();
                                // The new total is the stored total plus value; 12.0 stored and
                                // value 41.0 give 53.0.
                                myApplication.setHuafeiquan(value+temp);

                                AlertDialog.Builder builder=new AlertDialog.Builder(context);
                                // Remaining draws use the count fetched before this claim, so
                                // count 2 shows "1".
                                builder.setTitle("兑换结果")
                                        .setMessage("兑换的话费券为:"+value+"\r\n剩余兑换次数为:"+(count-1))
                                        .setNegativeButton("下次再来", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                GetHuaFeiActivity.this.finish();
                                            }
                                        })
                                        .setPositiveButton("继续兑换", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {

                                            }
                                        });
                                dialog=builder.create();
                                dialog.show();
                            }
                            else{
                                Toast.makeText(context,"今天的话费券已经抢完了!",Toast.LENGTH_LONG).show();
                                GetHuaFeiActivity.this.finish();
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            progressDialog.dismiss();
                            Toast.makeText(context,"你的兑换次数已经用完了，快去推荐好友吧!",Toast.LENGTH_LONG).show();
                            GetHuaFeiActivity.this.finish();
                        }
                    }){
                        @Override
                        public Map<String, String> getParams() throws AuthFailureError {
                            Map<String,String> map=new HashMap<String, String>();
                            map.put("phoneNum",phoneNum);
                            // The value goes up as the text of a double, such as "41.0".
                            map.put("sums",""+value);
                            return map;
                        }
                    };
                    mQueue.add(stringRequest1);
                }
                else{
                    // A count of zero or below ends the draw without a claim request.
                    progressDialog.dismiss();
                    Toast.makeText(context,"你的兑换次数已经用完了，快去推荐好友吧!",Toast.LENGTH_SHORT).show();
                    GetHuaFeiActivity.this.finish();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed query only dismisses the dialog and toasts; the page stays open, so the
                // user can tap again.
                progressDialog.dismiss();
                Toast.makeText(context,"网络出问题了!",Toast.LENGTH_SHORT).show();
            }
        }){
            @Override
            public Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> map=new HashMap<String, String>();
                map.put("phoneNum",phoneNum);
                return map;
            }
        };
        txt=(TextView)findViewById(R.id.id_gethuafei_txt);
        txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GetHuaFeiActivity.this.finish();
            }
        });

        //点击开始抽奖：先查询抽奖机会，有机会就兑换话费券
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is shown before queuing. Every response and error branch of the two
                // requests dismisses it; on a successful query with a positive count, that happens
                // in the claim handlers.
                progressDialog.show();
                mQueue.add(stringRequest);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Dismissing here keeps the progress dialog from outliving the activity when it finishes
        // while a request is still pending.
        progressDialog.dismiss();
        super.onDestroy();
    }
}
