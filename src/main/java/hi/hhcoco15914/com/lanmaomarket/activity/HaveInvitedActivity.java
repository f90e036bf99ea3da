/*
 * Lists the people the current user has recommended, fetched with one POST that carries the user's
 * phone number from MyApplication. onCreate shows a progress dialog and sends the request through
 * the shared Volley queue. On a reply it parses the body as a JSON array and hands it to myAdapter
 * for the pull-to-refresh list. Each row shows an entry's phone field and a reward text chosen by
 * its level field.
 */
package hi.hhcoco15914.com.lanmaomarket.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import hi.hhcoco15914.com.lanmaomarket.R;
import hi.hhcoco15914.com.lanmaomarket.net.VolleyUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HaveInvitedActivity extends AppCompatActivity {

    private TextView textView;
    private PullToRefreshListView listView;
    private Context context;
    /**
     * Shown before the request is queued and dismissed in both callbacks and again in onDestroy,
     * so it is closed even if the screen is left while loading.
     */
    private ProgressDialog dialog;
    private MyApplication app;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_have_invited);
        context = this;
        dialog = new ProgressDialog(this);
        dialog.setMessage("正在加载中...");
        dialog.show();
        app = (MyApplication) getApplication();
        textView = (TextView) findViewById(R.id.id_haveinvited_text_left);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        listView = (PullToRefreshListView) findViewById(R.id.id_haveinvited_listview);
        // The queue is set up from this activity before it is fetched, and the request below
        // depends on it.
        VolleyUtil.init(this);
        RequestQueue mQueue = VolleyUtil.getmRequestQueue();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "http://203.0.113.10:8080/market/GetRecommendedRelation",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        dialog.dismiss();
                        try {
                            // A body that is not a JSON array only prints the stack trace. The
                            // dialog is already closed, so the list stays empty with no message.
                            JSONArray jsonArray = new JSONArray(s);
                            myAdapter myAdapter = new myAdapter(jsonArray);
                            listView.setAdapter(myAdapter);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // On a network error the dialog is closed and a toast is shown.
                dialog.dismiss();
                Toast.makeText(context, "网络出问题了!", Toast.LENGTH_SHORT).show();
            }
        }){
            @Override
            public Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                map.put("phoneNum",app.getPhoneNum() );
                return map;
            }
        };
        mQueue.add(stringRequest);
    }

    @Override
    protected void onDestroy() {
        dialog.dismiss();
        super.onDestroy();
    }

    /**
     * Reads rows straight from the parsed JSONArray. getItem and getItemId return fixed values, so
     * callers get no item data through them.
     */
    private class myAdapter extends BaseAdapter {
        JSONArray jsonArray;
        ViewHolder vh;

        public myAdapter(JSONArray jsonArray) {
            this.jsonArray = jsonArray;
        }

        @Override
        public int getCount() {
            return jsonArray.length();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A fresh holder is made on each call. A recycled row replaces it with the holder
            // tagged on the view, and only a newly inflated row keeps it, after its two TextViews
            // are found and it is tagged.
            vh = new ViewHolder();
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.list_haveinvite, null);
                vh.textView1 = (TextView) view.findViewById(R.id.id_list_haveinvite_txt1);
                vh.textView2 = (TextView) view.findViewById(R.id.id_list_haveinvite_txt2);
                view.setTag(vh);
            } else {
                vh = (ViewHolder) view.getTag();
            }
            try {
                // Each element is expected to be an object with phone and level fields. A missing
                // key throws JSONException, which is printed and leaves a recycled row showing its
                // previous text.
                JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                vh.textView1.setText(jsonObject.get("phone").toString());
                // The level is compared as text: "1" gives the first reward text, and any other
                // value, such as "2", gives the second.
                if(jsonObject.get("level").toString().equals("1")){
                    vh.textView2.setText("5购物券");
                }else {
                    vh.textView2.setText("1次抢话费机会");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return view;
        }
    }

    private final static class ViewHolder {
        TextView textView1;
        TextView textView2;
    }
}
