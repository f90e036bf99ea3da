/*
 * Hosts the main screen: a title that shows the address held in MyApplication and a
 * CustomViewpager with two fixed fragments. The two bottom labels switch between the fragments.
 * Tapping the address asks the server for the list of opened areas through the shared Volley queue
 * and shows it in a SelectAddrPopWindow under the title. The options menu maps each item to
 * another screen and passes the logged-in phone number only to the invite screen.
 */
package hi.hhcoco15914.com.lanmaomarket.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import hi.hhcoco15914.com.lanmaomarket.R;
import hi.hhcoco15914.com.lanmaomarket.adapter.CustomViewpager;
import hi.hhcoco15914.com.lanmaomarket.adapter.SelectAddrPopWindow;
import hi.hhcoco15914.com.lanmaomarket.fragment.Fragment_gouwuche;
import hi.hhcoco15914.com.lanmaomarket.fragment.Fragment_zhuye;
import hi.hhcoco15914.com.lanmaomarket.net.VolleyUtil;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 主界面：标题显示地址，底部两个标签切换首页和订单
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    private TextView txt_addr, txt_zhuye, txt_dingdan;
    private CustomViewpager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        txt_addr = (TextView) findViewById(R.id.id_main_txt_addr);
        txt_zhuye = (TextView) findViewById(R.id.id_main_txt_zhuye);
        txt_dingdan = (TextView) findViewById(R.id.id_main_txt_dingdan);
        viewPager = (CustomViewpager) findViewById(R.id.id_main_viewpager);

        // The title is read once, when the screen is created, from the address MyApplication
        // holds.
        txt_addr.setText(((MyApplication) getApplication()).getAddr());
        txt_addr.setOnClickListener(this);
        txt_zhuye.setOnClickListener(this);
        txt_dingdan.setOnClickListener(this);

        // The adapter hands out these same instances: index 0 is Fragment_zhuye and index 1 is
        // Fragment_gouwuche, matching the positions onClick selects.
        final Fragment[] fragments = {new Fragment_zhuye(), new Fragment_gouwuche()};
        // FragmentPagerAdapter keeps created fragments in the fragment manager, so getItem is only
        // asked for a page that is not already there.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments[position];
            }

            @Override
            public int getCount() {
                return fragments.length;
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only these three views are registered with this listener, so other ids fall through and
        // do nothing.
        switch (v.getId()) {
            case R.id.id_main_txt_zhuye:
                viewPager.setCurrentItem(0);
                break;
            case R.id.id_main_txt_dingdan:
                viewPager.setCurrentItem(1);
                break;
            case R.id.id_main_txt_addr:
                //获取已开通地区
                VolleyUtil.init(this);
                VolleyUtil.getmRequestQueue().add(new StringRequest(Request.Method.POST, "http://203.0.113.10:8080/market/GetCity",
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String s) {
                                try {
                                    // The reply must be a JSON array of strings, e.g. ["A","B"]
                                    // gives two popup entries; a reply that is not an array is
                                    // only printed, and no popup appears.
                                    JSONArray jsonArray = new JSONArray(s);
                                    String[] addrs = new String[jsonArray.length()];
                                    for (int i = 0; i < addrs.length; i++) {
                                        addrs[i] = jsonArray.getString(i);
                                    }
                                    new SelectAddrPopWindow(MainActivity.this, addrs).showAsDropDown(txt_addr);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        Toast.makeText(MainActivity.this, "网络出问题了!", Toast.LENGTH_SHORT).show();
                    }
                }));
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The switch fills one Intent; unknown ids return through the superclass, so startActivity
        // only runs with a class set.
        Intent i = new Intent();
        switch (item.getItemId()) {
            case R.id.action_welfare:
                i.setClass(this, WelfareActivity.class);
                break;
            case R.id.action_huafei:
                i.setClass(this, GetHuaFeiActivity.class);
                break;
            case R.id.action_invite:
                i.setClass(this, InviteActivity.class);
                // Only the invite screen gets the phone number, as "phone"; it is null if nobody
                // has logged in.
                i.putExtra("phone", ((MyApplication) getApplication()).getPhoneNum());
                break;
            case R.id.action_have_invited:
                i.setClass(this, HaveInvitedActivity.class);
                break;
            case R.id.action_address:
                i.setClass(this, adminAdressActivity.class);
                break;
            case R.id.action_gif:
                i.setClass(this, GifActivity.class);
                break;
            case R.id.action_about:
                i.setClass(this, AboutActivity.class);
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        startActivity(i);
        return true;
    }
}
