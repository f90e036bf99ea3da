/*
 * Shows the "zero" category goods in a grid and opens DetailWareActivity for the tapped item.
 * onCreate shows a progress dialog, then posts a request whose form parameter selects the
 * category. The response's "infos" array is kept in jsonArray for clicks and copied into mData, a
 * list of url/name/price maps that feeds the adapter. A failed request only dismisses the dialog
 * and shows a toast.
 */
package hi.hhcoco15914.com.lanmaomarket.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import hi.hhcoco15914.com.lanmaomarket.R;
import hi.hhcoco15914.com.lanmaomarket.net.VolleyUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZeroBuyActivity extends AppCompatActivity {
    private PullToRefreshGridView gridView;
    private RequestQueue mQueue;
    private JSONArray jsonArray;
    private ProgressDialog dialog;
    private Context context;
    private TextView txt;
    /**
     * Rebuilt on every response. Each map holds "url", "name" and "price" in the same order as
     * jsonArray, so grid positions line up with click lookups.
     */
    List<Map<String, Object>> mData = new ArrayList<Map<String, Object>>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zero_buy);

        // Kept so the anonymous Volley listeners can reach the activity for the adapter and the
        // toast.
        context = this;

        dialog = new ProgressDialog(this);
        dialog.setMessage("正在获取数据...");
        dialog.show();

        txt = (TextView) findViewById(R.id.id_zerobuy_txt);
        txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        gridView = (PullToRefreshGridView) findViewById(R.id.id_zerobuy_gridview);
        // Only the pull-up gesture at the end of the grid is enabled.
        gridView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent i = new Intent();
                JSONObject jsonObjectTemp = null;
                try {
                    jsonObjectTemp = jsonArray.getJSONObject(position);

                    // The item's fields go to the detail screen as strings, and "flag" is always
                    // "no" from this screen. A missing key skips the remaining extras, but the
                    // screen still opens.
                    i.putExtra("goods_id",jsonObjectTemp.get("id").toString());
                    i.putExtra("goods_name",jsonObjectTemp.get("name").toString());
                    i.putExtra("goods_url",jsonObjectTemp.get("picture").toString());
                    i.putExtra("goods_price",jsonObjectTemp.get("price").toString());
                    i.putExtra("flag","no");

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                i.setClass(ZeroBuyActivity.this, DetailWareActivity.class);
                startActivity(i);
            }
        });

        VolleyUtil.init(this);
        mQueue = VolleyUtil.getmRequestQueue();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "http://203.0.113.1:8080/market/GetSpecialInfo",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        dialog.dismiss();
                        //处理返回数据
                        //对数据进行分析
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            jsonArray = jsonObject.getJSONArray("infos");

                        //获取到<url,name,price>的List
                            mData = new ArrayList<Map<String,Object>>();
                            // One map is added per "infos" element. If an element lacks a key, the
                            // exception ends the loop and mData keeps only the maps added before
                            // it.
                            for(int i = 0; i < jsonArray.length(); i++) {
                                Map<String,Object> map = new HashMap<String, Object>();
                                JSONObject jo = jsonArray.getJSONObject(i);

                                map.put("url",jo.get("picture").toString());
                                map.put("name",jo.get("name").toString());
                                map.put("price",jo.get("price").toString());

                                mData.add(map);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        //给gridview里面放数据
                        myAdapter adapter = new myAdapter(context,mData,mQueue);
                        adapter.notifyDataSetChanged();
                        gridView.setAdapter(adapter);

                    }
                }, new Response.ErrorListener(){
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                dialog.dismiss();
                Toast.makeText(context, "网络出问题了...",Toast.LENGTH_LONG).show();
            }
        }){

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Sent as the POST form body; "zero" selects which goods the server returns.
                Map<String,String> map = new HashMap<String, String>();
                map.put("category","zero");
                return map;
            }
        };
        mQueue.add(stringRequest);
    }

    @Override
    protected void onDestroy() {
        // Dismissed here as well, since the activity may close before either listener runs.
        dialog.dismiss();
        super.onDestroy();
    }
}
