/*
 * Logs a user in by phone number and password. A button tap checks that both fields are filled and
 * POSTs them through the app-wide Volley queue. Any reply other than "fail" is read as the user's
 * shopping-coupon balance. A successful reply fills MyApplication with phone number, balance and,
 * when the launching intent carries them, address and coordinates. It then saves the phone number
 * in the "appinfo" preferences, opens MainActivity and finishes.
 */
package hi.hhcoco15914.com.lanmaomarket.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import hi.hhcoco15914.com.lanmaomarket.R;
import hi.hhcoco15914.com.lanmaomarket.net.VolleyUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 登录：服务器返回fail表示失败，否则返回的是用户的购物券余额
 */
public class LoginActivity extends AppCompatActivity {

    private EditText edit_phone, edit_password;
    private Button btn;
    private Context context;
    private RequestQueue mQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        context = this;
        edit_phone = (EditText) findViewById(R.id.id_login_edit_phone);
        edit_password = (EditText) findViewById(R.id.id_login_edit_password);
        btn = (Button) findViewById(R.id.id_login_btn);

        // init must come first: getmRequestQueue returns null until init has built the queue.
        VolleyUtil.init(this);
        mQueue = VolleyUtil.getmRequestQueue();

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // These are final so the response listener and getParams, which run later, can
                // read them.
                final String phoneNum = edit_phone.getText().toString();
                final String password = edit_password.getText().toString();
                // Only exactly empty text is refused; a field holding spaces passes and is sent.
                if (phoneNum.equals("") || password.equals("")) {
                    Toast.makeText(context, "手机号和密码不能为空!", Toast.LENGTH_SHORT).show();
                    return;
                }
                StringRequest stringRequest = new StringRequest(Request.Method.POST, "http://203.0.113.10:8080/market/LoginServlet",
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String s) {
                                // Failure is the literal body "fail"; anything else is parsed as a
                                // number, e.g. "12.5" sets a balance of 12.5.
                                if (s.equals("fail")) {
                                    Toast.makeText(context, "手机号或密码错误!", Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                MyApplication myApplication = (MyApplication) getApplication();
                                myApplication.setPhoneNum(phoneNum);
                                myApplication.setGouWuQuan(Double.parseDouble(s));
                                Intent i = getIntent();
                                // Latitude and longitude are taken only when "addr" is present;
                                // otherwise MyApplication keeps its earlier location values.
                                if (i.getStringExtra("addr") != null) {
                                    myApplication.setAddr(i.getStringExtra("addr"));
                                    myApplication.setLatitude(i.getStringExtra("latitude"));
                                    myApplication.setLongitude(i.getStringExtra("longitude"));
                                }
                                // commit writes synchronously, so the user name is saved before
                                // this screen is replaced.
                                getSharedPreferences("appinfo", MODE_PRIVATE).edit().putString("userName", phoneNum).commit();
                                startActivity(new Intent(LoginActivity.this, MainActivity.class));
                                finish();
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        Toast.makeText(context, "网络出问题了!", Toast.LENGTH_SHORT).show();
                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> map = new HashMap<String, String>();
                        map.put("phoneNum", phoneNum);
                        map.put("password", password);
                        return map;
                    }
                };
                // The request runs off the main thread, and Volley delivers both listeners back on
                // the main thread, where Toasts and startActivity are allowed.
                mQueue.add(stringRequest);
            }
        });
    }
}
