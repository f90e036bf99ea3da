/*
 * Shows the local speciality goods as a grid loaded from the market server, and opens a goods
 * detail screen when a cell is tapped. onCreate wires the views, shows a progress dialog and
 * queues one POST with category=special on the Volley queue. The response listener parses the
 * infos array into both the jsonArray field and a list of url/name/price maps, then installs a new
 * myAdapter over that list. The item click handler reads jsonArray by grid position, so it relies
 * on the map list and the JSON array keeping the same order.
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
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.StringRequest;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import hi.hhcoco15914.com.lanmaomarket.R;
import hi.hhcoco15914.com.lanmaomarket.net.BitmapCache;
import hi.hhcoco15914.com.lanmaomarket.net.VolleyUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocalSpecialityActivity extends AppCompatActivity{

    private TextView txt;
    private PullToRefreshGridView gridView;

    private RequestQueue mQueue;
    /**
     * Rows for the grid, one map per goods item with the keys url, name and price; each response
     * replaces the list rather than appending to it.
     */
    private List<Map<String, Object>> mData = new ArrayList<Map<String, Object>>();
    /**
     * Raw infos array from the last response, kept so a tapped position can be turned back into
     * the goods id, name, picture and price for the detail screen.
     */
    private JSONArray jsonArray;

    private Context context;
    private ProgressDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_speciality);

        context=this;
        // Stays on screen until the request succeeds or fails, since both listeners dismiss it;
        // onDestroy dismisses it again in case the screen closes first.
        dialog=new ProgressDialog(this);
        dialog.setMessage("正在获取网络数据...");

        dialog.show();

        txt=(TextView) findViewById(R.id.id_localspeciality_txt);
        txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        gridView=(PullToRefreshGridView) findViewById(R.id.id_localspeciality_gridview);
        gridView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);


        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent i=new Intent();

                try {
                    // The position indexes jsonArray directly because mData was built from it in
                    // index order, e.g. the third cell (position 2) maps to infos[2].
                    JSONObject jsonObjectTemp=jsonArray.getJSONObject(position);

                    i.putExtra("goods_id",jsonObjectTemp.get("id").toString());
                    i.putExtra("goods_name",jsonObjectTemp.get("name").toString());
                    i.putExtra("goods_url",jsonObjectTemp.get("picture").toString());
                    i.putExtra("goods_price",jsonObjectTemp.get("price").toString());
                    i.putExtra("flag","no");

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                i.setClass(LocalSpecialityActivity.this, DetailWareActivity.class);
                LocalSpecialityActivity.this.startActivity(i);

            }
        });

        //获取网络数据，土特产

        VolleyUtil.init(this);
        // myAdapter's image loader later reads this same mQueue field, so the queue must be set
        // before any response arrives.
        mQueue =VolleyUtil.getmRequestQueue();

        StringRequest stringRequest=new StringRequest(Request.Method.POST, "http://203.0.113.1:8080/market/GetSpecialInfo",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {

                        dialog.dismiss();

                        Log.d("outt", "土特产" + s);

                        try {
                            // The body must be a JSON object with an infos array whose elements
                            // carry picture, name and price; each value goes through toString, so
                            // numeric prices work too.
                            JSONObject jsonObject = new JSONObject(s);
                            jsonArray = jsonObject.getJSONArray("infos");
                            // A fresh list per response, so the adapter built below never sees
                            // rows left from an earlier response.
                            mData = new ArrayList<Map<String, Object>>();
                            Log.v("outt", jsonArray.length() + "");

                            for (int i = 0; i < jsonArray.length(); i++) {
                                Map<String, Object> map = new HashMap<String, Object>();
                                JSONObject jo = jsonArray.getJSONObject(i);
                                map.put("url", jo.get("picture").toString());
                                map.put("name", jo.get("name").toString());
                                map.put("price", jo.get("price").toString());

                                mData.add(map);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            Log.v("outt", "aaaaaaaaaaaaaaaaaaaa");
                        }

                        Log.d("outt", mData.size() + "长度");

                        // A new adapter is built and set for each response instead of updating an
                        // existing one.
                        myAdapter adapter = new myAdapter(context, mData, mQueue);
                        adapter.notifyDataSetChanged();
                        gridView.setAdapter(adapter);

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

                // On a network failure no adapter is ever set, so the grid stays empty after the
                // toast.
                dialog.dismiss();
                Toast.makeText(context,"网络出问题了...",Toast.LENGTH_LONG).show();
                Log.d("outt", "土特产error" + volleyError.getMessage());
            }
        }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> map = new HashMap<String, String>();
                map.put("category", "special");
                return map;
            }
        };

        mQueue.add(stringRequest);

    }

    @Override
    protected void onDestroy() {
        // Dismissing here keeps the progress dialog from outliving the activity when the screen
        // closes before the request finishes.
        dialog.dismiss();
        super.onDestroy();
    }

    /**
     * Binds each map in mData to a list_zerobuy cell: the picture into a NetworkImageView, and the
     * name and price into text views.
     */
    class myAdapter extends BaseAdapter {
        private List<Map<String, Object>> mData;
        private Context context;
        private RequestQueue requestQueue;
        private ImageLoader imageLoader;
        private ViewHolder vh;

        public myAdapter(Context context, List<Map<String, Object>> mData, RequestQueue requestQueue) {
            this.mData = mData;
            this.context = context;
            this.requestQueue = requestQueue;

            // Images load through the activity's mQueue with a BitmapCache instance owned by this
            // adapter.
            imageLoader=new ImageLoader(mQueue,new BitmapCache());

        }

        @Override
        public int getCount() {
            return mData.size();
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

            View view;
            view = convertView;
            vh = new ViewHolder();

            // convertView is null when the grid has no recycled cell to offer; the layout is then
            // inflated and its views cached in a ViewHolder stored as the tag, otherwise the
            // holder is read back from the tag, which skips the findViewById calls.
            if (convertView == null) {

                view = LayoutInflater.from(context).inflate(R.layout.list_zerobuy, null);
                vh.img = (NetworkImageView) view.findViewById(R.id.id_list_zerobuy_img);
                vh.txtName = (TextView) view.findViewById(R.id.id_list_zerobuy_txtname);
                vh.txtPrice = (TextView) view.findViewById(R.id.id_list_zerobuy_txtprice);

                view.setTag(vh);

            } else {
                vh = (ViewHolder) view.getTag();
            }
            String url = mData.get(position).get("url").toString();
            // The default image shows while a picture loads and whenever the URL is cleared.
            vh.img.setDefaultImageResId(R.drawable.error);

            if (url != null && !url.equals("")) {
                // picture values are paths relative to the market root, so a value such as
                // /img/a.jpg is appended to the server's /market base.
                vh.img.setImageUrl("http://203.0.113.1:8080/market" + url, imageLoader);
                vh.img.setErrorImageResId(R.drawable.error);
            } else {
                // Passing null cancels any load left from the recycled cell's previous item, so
                // that item's picture does not stay on the cell.
                vh.img.setImageUrl(null, imageLoader);
            }

            vh.txtName.setText(mData.get(position).get("name").toString());
            vh.txtPrice.setText(mData.get(position).get("price").toString());

            return view;
        }

        private final class ViewHolder {
            NetworkImageView img;
            TextView txtName;
            TextView txtPrice;
        }
    }
}
