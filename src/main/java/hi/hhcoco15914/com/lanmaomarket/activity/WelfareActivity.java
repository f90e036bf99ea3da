/*
 * Lists the activities fetched from the server in a pull-to-refresh grid and opens DetailActivity
 * for the tapped one. onCreate wires the back text and item clicks, shows a progress dialog, then
 * posts one request on the Volley queue. The response's "infos" array is stored in jsonArray,
 * which both the click listener and the inner adapter index by grid position. Each cell gets a
 * numbered subject caption and a NetworkImageView loaded through an ImageLoader over the same
 * queue.
 */
package hi.hhcoco15914.com.lanmaomarket.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.StringRequest;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import hi.hhcoco15914.com.lanmaomarket.R;
import hi.hhcoco15914.com.lanmaomarket.net.BitmapCache;
import hi.hhcoco15914.com.lanmaomarket.net.VolleyUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WelfareActivity extends AppCompatActivity {
    private TextView txt;
    private PullToRefreshGridView gridView;
    private ProgressDialog dialog;
    private RequestQueue mQueue;
    /**
     * Assigned only in the success callback. Grid positions map one-to-one onto its elements
     * because the adapter is built from this same array.
     */
    private JSONArray jsonArray;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welfare);

        txt = (TextView) findViewById(R.id.id_welfare_txt);
        txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        gridView = (PullToRefreshGridView) findViewById(R.id.id_welfare_gridview);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //传递数据，进入下一界面
                Intent i = new Intent();
                // If any of the three keys is missing, the JSONException is only logged.
                // DetailActivity is still started, carrying whatever extras were put before the
                // failure.
                JSONObject jsonObjectTemp = null;
                try {
                    //  jsonObject中有 subject，picturePath（图片地址），activityId
                    jsonObjectTemp = jsonArray.getJSONObject(position);
                    i.putExtra("activity_id",jsonObjectTemp.get("activityId").toString());
                    i.putExtra("activity_name",jsonObjectTemp.get("subject").toString());
                    i.putExtra("activity_url",jsonObjectTemp.get("picturePath").toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                i.setClass(WelfareActivity.this, DetailActivity.class);
                startActivity(i);
            }
        });

        //加一个圆圈
        dialog = new ProgressDialog(this);
        //加个进度条
        dialog.setTitle("提示");
        dialog.setMessage("正在请求网络数据...");
        // Shown before the request is queued and dismissed by both Volley listeners, so it covers
        // the whole round trip.
        dialog.show();

        //请求网络数据
        VolleyUtil.init(this);
        // VolleyUtil.init runs first so the getter has a queue to return. The same queue is later
        // handed to the adapter for image loading.
        mQueue = VolleyUtil.getmRequestQueue();
        mQueue.start();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "http://203.0.113.1:8080/market/GetAdminActivity",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {

                        dialog.dismiss();
                        //成功的话解析，放到gridview中
                        try {
                            // The body must be a JSON object holding an "infos" array. Otherwise
                            // the exception is logged, no adapter is set, the grid stays empty,
                            // and the log line below still runs.
                            JSONObject jsonObject = new JSONObject(s);
                            jsonArray = jsonObject.getJSONArray("infos");

                            //往gridview中放
                            //1,创建adapter
                            myAdapter adapter = new myAdapter(WelfareActivity.this.getApplicationContext(),
                                    jsonArray, mQueue);

                            //2，gridview 更新
                            adapter.notifyDataSetChanged();

                            //3,gridview 设置adapter
                            gridView.setAdapter(adapter);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Log.d("out", "Success:welfare" + s);
                    }
                },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                dialog.dismiss();
                Log.d("out", "Error:welfare" + volleyError.getMessage());
            }
        });
        mQueue.add(stringRequest);
    }

    @Override
    protected void onDestroy() {
        // Dismissed here too, because the activity can be destroyed while the request is still
        // pending.
        dialog.dismiss();
        super.onDestroy();
    }

    private class  myAdapter extends BaseAdapter{
        private Context context;
        private JSONArray jsonArray;
        private JSONObject jsonObject;
        private ViewHolder vh;
        private ImageLoader imageLoader;

        public myAdapter(Context context,JSONArray jsonArray,RequestQueue mQueue){
            this.jsonArray = jsonArray;
            this.context = context;
            // A new BitmapCache is made per adapter, so cached bitmaps live only as long as this
            // adapter.
            imageLoader = new ImageLoader(mQueue,new BitmapCache());
        }

        @Override
        public int getCount() {
            return jsonArray.length();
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
            // This fresh holder is used only when a cell is inflated. A recycled view replaces it
            // with the holder stored in its tag, so the child lookups happen once per inflated
            // cell.
            vh = new ViewHolder();

            if(view == null){
                view = LayoutInflater.from(context).inflate(R.layout.layout_gridview,null);

                vh.img = (NetworkImageView) view.findViewById(R.id.id_list_shangjiahuodong_img);
                vh.txt = (TextView) view.findViewById(R.id.id_list_shangjiahuodong_txt);

                view.setTag(vh);
            }else{
                vh = (ViewHolder) view.getTag();
            }
            //加载图片和文字
            try {
                jsonObject = jsonArray.getJSONObject(position);

                String title = jsonObject.get("subject").toString();
                // Captions are numbered from one: position 0 with subject "Fresh" shows
                // "(1)Fresh". An empty subject shows the fixed placeholder instead.
                if(!(title == null || title.equals("")))
                {
                    int number = position + 1;
                    vh.txt.setText("("+number+")"+title);
                }else{
                    vh.txt.setText("我是标题...");
                }

                String url = jsonObject.get("picturePath").toString();
                // The error drawable doubles as the default, so it shows while a load is pending
                // and whenever no URL is set.
                vh.img.setDefaultImageResId(R.drawable.error);
                if(!(url == null || url.equals(""))){
                    vh.img.setErrorImageResId(R.drawable.error);
                    // picturePath is appended straight after "/market" with no separator, so the
                    // stored value must carry its own leading slash, e.g. "/img/a.png".
                    vh.img.setImageUrl("http://203.0.113.1:8080/market"+url,imageLoader);
                }else{
                    // A null URL clears any address left by a recycled cell, so the cell falls
                    // back to the default image instead of showing another item's picture.
                    vh.img.setImageUrl(null,imageLoader);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            return view;
        }

        private final class ViewHolder{
            NetworkImageView img;
            TextView txt;
        }
    }

}
