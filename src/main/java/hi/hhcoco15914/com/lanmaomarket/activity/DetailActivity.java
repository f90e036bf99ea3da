/*
 * Shows one special activity, identified by intent extras that carry its id, name and image path.
 * The name is set at once. The image loads through a Volley ImageLoader from the server base plus
 * the image path. A POST request with the id fetches the description, which is read from the first
 * element of the "infos" array and shown in the intro text. A progress dialog stays up until that
 * request succeeds or fails. Tapping the intro text takes the link written between brackets in the
 * description and opens AdDetailActivity with it.
 */
package hi.hhcoco15914.com.lanmaomarket.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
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

import hi.hhcoco15914.com.lanmaomarket.R;
import hi.hhcoco15914.com.lanmaomarket.net.BitmapCache;
import hi.hhcoco15914.com.lanmaomarket.net.VolleyUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 专题活动详情页
 */
public class DetailActivity extends AppCompatActivity {


    /**
     * The request queue comes from VolleyUtil and is shared by the description request and the
     * image loader.
     */
    private RequestQueue mQueue;
    private ImageLoader imageLoader;

    private TextView txt_name, txt_intro;//name  intro
    private NetworkImageView img;//图片
    private ImageView img_left;//回退

    private String activity_id, activity_name,activity_url;//活动编号 名称 图片地址
    private String introduce;//活动介绍
    private ProgressDialog dialog;//加载条

    /**
     * Kept because the anonymous listeners below need an Activity context for their toasts, and
     * inside them "this" is the listener.
     */
    private Context context;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);
        context = this;
        dialog = new ProgressDialog(this);
        dialog.setMessage("正在获取数据...");
        dialog.show();

        txt_name = (TextView) findViewById(R.id.id_detailactivity_txt_name);
        txt_intro = (TextView) findViewById(R.id.id_detailactivity_txt_intro);
        txt_intro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any exception is caught and the tap does nothing, for example when no bracket
                // pair is found.
                try {
                    Log.v("ss",introduce);
                    String url;
                    // 介绍中用方括号（或全角方括号）包住的链接
                    try{
                        // For "ab[xyz]c", "[" is at 2 and "]" at 6, so subSequence(3, 6) gives
                        // "xyz". If "]" is absent the end index is -1, subSequence throws, and
                        // control moves to the full-width pair.
                        url = introduce.subSequence(introduce.indexOf("[")+1, introduce.indexOf("]")).toString();
                    }catch (Exception e){
                        // Same index arithmetic with 【 and 】. If this also throws, the outer catch
                        // ends the tap silently.
                        url = introduce.subSequence(introduce.indexOf("【")+1, introduce.indexOf("】")).toString();
                    }

                    Toast.makeText(context,url,Toast.LENGTH_LONG).show();

                    Intent i = new Intent();
                    i.putExtra("url", url);
                    i.setClass(DetailActivity.this, AdDetailActivity.class);
                    DetailActivity.this.startActivity(i);
                }catch (Exception e){

                }

            }
        });
        //初始化网络连接工具
        VolleyUtil.init(this);
        mQueue = VolleyUtil.getmRequestQueue();
        // Decoded bitmaps are cached in a BitmapCache, so the NetworkImageView below reuses loaded
        // images.
        imageLoader = new ImageLoader(mQueue, new BitmapCache());
        //获取跳转传回的数据
        Intent i = getIntent();
        activity_id = i.getStringExtra("activity_id");
        activity_name = i.getStringExtra("activity_name");
        activity_url = i.getStringExtra("activity_url");
        //设置头部信息
        txt_name.setText(activity_name);

        //加载详细信息
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                "http://203.0.113.10:8080/market/ActivityInfoDescripServlet",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        Log.v("out",s);
                        dialog.dismiss();
                        try {
                            JSONObject jObj = new JSONObject(s);
                            JSONArray jArr = jObj.getJSONArray("infos");
                            // Only the first element is used. An empty array makes get(0) throw a
                            // JSONException, which is caught, so introduce stays null and the
                            // intro text stays empty.
                            JSONObject jsonObjectTemp = (JSONObject) jArr.get(0);
                            introduce = jsonObjectTemp.get("description").toString();
                            Log.v("ss",introduce);
                            txt_intro.setText(introduce);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // After a failure introduce stays null, so a tap on the intro text falls into the
                // outer catch and does nothing.
                dialog.dismiss();
                Toast.makeText(context, "网络出问题了", Toast.LENGTH_LONG).show();
            }
        }){
            @Override
            public Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String,String>();
                // The id comes straight from the "activity_id" extra set by the screen that opened
                // this one.
                map.put("activityId", activity_id);//活动编号
                return map;
            }
        };
        mQueue.add(stringRequest);

        img_left = (ImageView) findViewById(R.id.id_detailactivity_img_left);
        img_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DetailActivity.this.finish();
            }
        });
        // Raises the back arrow within its parent so it is drawn above its siblings, such as the
        // large image.
        img_left.bringToFront();

        img = (NetworkImageView) findViewById(R.id.id_detailactivity_img);
        // The error drawable is shown until the network image has loaded.
        img.setDefaultImageResId(R.drawable.error);
        // activity_url is appended directly after "/market", so it must begin with "/". A path of
        // "/img/a.jpg" becomes ".../market/img/a.jpg".
        img.setImageUrl("http://203.0.113.10:8080/market" + activity_url, imageLoader);
    }

    @Override
    protected void onDestroy() {
        // Closes the dialog if the activity ends before either Volley callback has dismissed it.
        dialog.dismiss();
        super.onDestroy();
    }
}
