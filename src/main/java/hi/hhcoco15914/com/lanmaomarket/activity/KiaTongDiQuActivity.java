/*
 * Fetches the list of opened regions with one POST and shows each name as a row under a fixed
 * header in a pull-to-refresh list. onCreate adds the header, shows a progress dialog and queues
 * the request on the shared Volley queue. The reply is cut to the text inside its first bracket
 * pair and split into names stored in addrss, which listviewAdapter shows by index. A network
 * error or a reply without that bracket pair closes the dialog and shows a toast.
 */
package hi.hhcoco15914.com.lanmaomarket.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import hi.hhcoco15914.com.lanmaomarket.R;
import hi.hhcoco15914.com.lanmaomarket.net.VolleyUtil;

/**
 * 开通地区
 */
public class KiaTongDiQuActivity extends AppCompatActivity {

    private Context context;
    private TextView txt_left;
    private PullToRefreshListView listView;
    private ProgressDialog dialog;
    private RequestQueue mQueue;
    /**
     * City names from the reply, or null until one is parsed.
     */
    private String[] addrss;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kia_tong_di_qu);
        context = this;
        dialog = new ProgressDialog(this);
        dialog.setMessage("加载中...");
        dialog.show();
        txt_left = (TextView) findViewById(R.id.id_kaitong_txt_left);
        txt_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        listView = (PullToRefreshListView) findViewById(R.id.id_kaitong_listview);
        TextView txt = new TextView(this);
        txt.setText("已开通地区");
        txt.setTextSize(20);
        txt.setBackgroundColor(getResources().getColor(R.color.green2));
        // The header is added before any adapter is set, the order ListView requires on older
        // platform versions.
        listView.getRefreshableView().addHeaderView(txt);
        VolleyUtil.init(this);
        mQueue = VolleyUtil.getmRequestQueue();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "http://203.0.113.10:8080/market/GetCity",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        Log.v("out","获取城市信息成功!"+s);
                        dialog.dismiss();
                        // Keeps the text between the first '[' and the first ']' without its quotes
                        // and splits it on commas. For example, ["A", "B"] gives A and B. A reply
                        // that is no such list, e.g. an error text, is taken as a failure.
                        if (s.indexOf("[") < 0 || s.indexOf("]") < s.indexOf("[")) {
                            Toast.makeText(context, "网络出问题了!", Toast.LENGTH_LONG).show();
                            return;
                        }
                        s = s.substring(s.indexOf("[") + 1, s.indexOf("]")).replace("\"", "");
                        // The pattern drops whitespace around each comma and trim removes it at
                        // the ends. For example, "A , B" gives A and B. An empty list "[]" leaves
                        // an empty string, which splits into one empty name, so one blank row is
                        // shown.
                        addrss = s.trim().split("\\s*,\\s*");
                        if (addrss != null && addrss.length > 0) {
                            listviewAdapter adapter = new listviewAdapter(addrss);
                            listView.setAdapter(adapter);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                dialog.dismiss();
                Toast.makeText(context, "网络出问题了!", Toast.LENGTH_LONG).show();
            }
        });
        mQueue.add(stringRequest);
    }

    @Override
    protected void onDestroy() {
        // Closes the dialog if the screen is left before either callback has run.
        dialog.dismiss();
        super.onDestroy();
    }

    /**
     * Shows the names it was built with. getItem returns the name and getItemId returns the
     * position.
     */
    class listviewAdapter extends BaseAdapter {

        ViewHolder vh;
        String[] addr;

        public listviewAdapter(String[] addr) {

            this.addr = addr;
        }

        @Override
        public int getCount() {
            return addr.length;
        }

        @Override
        public Object getItem(int position) {
            return addr[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The holder follows the same reuse rule as the invite list: the new holder is kept
            // only for a freshly inflated row, and otherwise the tagged one replaces it.
            vh = new ViewHolder();
            if (convertView == null) {
                // The row is inflated with no parent, so the inflater does not apply layout params
                // from the row's root element.
                convertView = LayoutInflater.from(context).inflate(R.layout.list_addr,
                        null);
                vh.txt = (TextView) convertView
                        .findViewById(R.id.id_listaddr_txt);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }
            vh.txt.setText(addr[position]);
            return convertView;
        }
    }

    final static class ViewHolder {
        TextView txt;
    }
}
