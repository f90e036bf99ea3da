/*
 * Builds the home screen: an ad carousel that starts with a local placeholder image and is
 * refilled from the GetAdInfo response, and a pull-to-refresh shop list loaded from
 * MarketInfoServlet using the coordinates stored in MyApplication. The shop list is shown through
 * ptrAdapter. Pulling from the bottom sends the same shop request again. Taps on ads, on the two
 * shortcut images and on shop rows open other activities. A progress dialog stays up until the
 * first shop response or error, and is dismissed again when the view is destroyed.
 */
package hi.hhcoco15914.com.lanmaomarket.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import hi.hhcoco15914.com.lanmaomarket.R;
import hi.hhcoco15914.com.lanmaomarket.activity.ApplyJoinActivity;
import hi.hhcoco15914.com.lanmaomarket.activity.DetailShopActivity;
import hi.hhcoco15914.com.lanmaomarket.activity.InviteActivity;
import hi.hhcoco15914.com.lanmaomarket.activity.LocalSpecialityActivity;
import hi.hhcoco15914.com.lanmaomarket.activity.MyApplication;
import hi.hhcoco15914.com.lanmaomarket.activity.ZeroBuyActivity;
import hi.hhcoco15914.com.lanmaomarket.ad.ADInfo;
import hi.hhcoco15914.com.lanmaomarket.ad.ImageCycleView;
import hi.hhcoco15914.com.lanmaomarket.net.VolleyUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Fragment_zhuye extends Fragment{

    private View view;
    private PullToRefreshListView ptrListView;
    private ptrAdapter mAdapter;
    private RequestQueue mQueue;
    private String latitude,longitude;
    private List<Map<String,Object>> mData;
    private ImageView img1,img2;
    private ProgressDialog dialog;
    private JSONArray QuanJuJsonArray;
    private Map<Integer, Integer> ids;

    //广告的网络请求
    private ImageCycleView imageCycleView;
    private ArrayList<ADInfo> infos = new ArrayList<>();
    /**
     * A local asset gives the carousel something to show before the ad response arrives, and keeps
     * it shown if that request fails.
     */
    private String[] imageUrls = {"file:///android_asset/error.jpg"};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle saveInstanceState){
        view = inflater.inflate(R.layout.fragment_fragment_zhuye,container,false);

        //初始化Volley工具，1、获取请求队列mQueue 2、初始化ImageLoader
        VolleyUtil.init(getActivity());
        // One queue carries both POST requests in this method and is handed to every ptrAdapter
        // for loading shop images.
        mQueue = VolleyUtil.getmRequestQueue();
        mQueue.start();
        //广告图部分的网络请求
        //广告的监听器
        ImageCycleView.ImageCycleViewListener mAdCycleViewListener =
                new ImageCycleView.ImageCycleViewListener() {

                    @Override
                    public void onImageClick(ADInfo info, int position,
                                             View imageView) {
                        Intent i =null;
                        // Position indexes infos, which is whatever list was last passed to
                        // setImageResources; content is either a placeholder text or the ad's url
                        // field from the server.
                        String url = infos.get(position).getContent();
                        // Content "001" opens ApplyJoinActivity and "002" opens InviteActivity
                        // with the user's phone; any other content leaves i null, so startActivity
                        // throws and the catch only logs it.
                        if (url.equals("001"))
                        {
                            i = new Intent(getActivity(),ApplyJoinActivity.class);
                        }else if (url.equals("002"))//邀请朋友
                        {
                            i = new Intent(getActivity(),InviteActivity.class);
                            i.putExtra("phone", ((MyApplication) getActivity().getApplication()).getPhoneNum());
                        }
                        try {
                            startActivity(i);
                        }catch (Exception e)
                        {
                            Log.v("out","广告点击url错误");
                        }
                    }

                    @Override
                    public void displayImage(String imageURL, ImageView imageView) {
                        ImageLoader.getInstance().displayImage(imageURL, imageView);// 使用ImageLoader对图片进行加装！
                    }

                };
        imageCycleView =(ImageCycleView) view.findViewById(R.id.ad_view);
        // onCreateView can run again on the same fragment instance while infos lives as long as
        // the fragment, so it is emptied before seeding to avoid duplicate placeholder entries.
        infos.clear();
        for (int i = 0; i < imageUrls.length; i ++) {
            ADInfo info = new ADInfo();
            info.setUrl(imageUrls[i]);
            // The placeholder content matches neither "001" nor "002", so tapping it only reaches
            // the logging catch.
            info.setContent("出错了"+i);
            infos.add(info);
        }
        imageCycleView.setImageResources(infos, mAdCycleViewListener);

        //这一部分网络请求代表从服务器加载图片（广告的图片）
        StringRequest stringRequestImg = new StringRequest(
                Request.Method.POST,
                "http://203.0.113.10:8080/market/GetAdInfo",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        //解析jsonArray
                        JSONArray jsonArray = null;
                        // A parse failure leaves jsonArray null; infos is still cleared below, so
                        // a bad response swaps the placeholder for an empty carousel.
                        try{
                            JSONObject jsonObject = new JSONObject(s);
                            jsonArray = jsonObject.getJSONArray("infos");
                        }catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                        infos.clear();
                        if (jsonArray!=null)
                            for(int i = 0;i<jsonArray.length();i++)
                            {
                                Log.v("out","广告数量:"+jsonArray.length());
                                ADInfo info = new ADInfo();
                                try{
                                    JSONObject jsonObjectTemp = (JSONObject)jsonArray.get(i);
                                    // Entries whose picture is an empty string are skipped; a
                                    // missing key throws, and the catch drops only that one entry.
                                    if (jsonObjectTemp.get("picture")!=null&&!jsonObjectTemp.get("picture").equals(""))//图片地址不为空
                                    {
                                        String url="http://203.0.113.10:8080/market"+jsonObjectTemp.get("picture");
                                        info.setUrl(url);
                                        // Concatenating with "" turns any JSON value into text, so
                                        // the click handler can compare it with "001" and "002".
                                        info.setContent(""+jsonObjectTemp.get("url"));
                                        infos.add(info);
                                    }
                                }catch (JSONException e)
                                {
                                    e.printStackTrace();
                                }
                            }
                        imageCycleView.setImageResources(infos, mAdCycleViewListener);
                    }
                },
                new Response.ErrorListener() {
                    // Leaving this empty keeps whatever the carousel already shows, which is the
                    // placeholder on a first failure.
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {

                    }
                }
        );
        mQueue.add(stringRequestImg);



        //网络请求
        dialog = new ProgressDialog(getActivity());
        dialog.setTitle("提示");
        dialog.setMessage("正在加载网络数据");
        // Only the shop request's two listeners dismiss it; later pull refreshes call dismiss on a
        // dialog that is already hidden.
        dialog.show();

        ptrListView = (PullToRefreshListView)view.findViewById(R.id.ptrListView);

        // Only a pull at the bottom triggers a refresh, and it reloads the whole list rather than
        // fetching a further page.
        ptrListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);

        img1=(ImageView)view.findViewById(R.id.id_zhuye_lingyuangou);
        img2=(ImageView)view.findViewById(R.id.id_zhuye_difangtechan);
        img1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(),ZeroBuyActivity.class));
            }
        });
        img2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(),LocalSpecialityActivity.class));
            }
        });

        // Declared final so the refresh listener can add this same request object to the queue
        // again.
        final StringRequest stringRequest = new StringRequest(
                Request.Method.POST,
                "http://203.0.113.10:8080/market/MarketInfoServlet",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        // Both the dialog and the refresh indicator are ended on every response,
                        // so one listener serves the first load and each pull refresh.
                        dialog.dismiss();
                        ptrListView.onRefreshComplete();
                        JSONArray jsonArray = null;
                        try{
                            JSONObject jsonObject = new JSONObject(s);
                            jsonArray = jsonObject.getJSONArray("infos");
                            //关联适配器
                            ptrAdapter adapter=new ptrAdapter(getActivity(),jsonArray,mQueue);
                            adapter.notifyDataSetChanged();
                            ptrListView.setAdapter(adapter);
                        }catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                        Log.v("out","哈哈"+s);
                    }

                }
                , new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                dialog.dismiss();
                ptrListView.onRefreshComplete();
                Log.v("out", "呜呜" + volleyError.getMessage());
            }
        })
        {
            @Override
            public Map<String,String> getParams()throws AuthFailureError {
                //在这里设置需要post的参数
                Map<String, String> map = new HashMap<>();
                //根据作用于获取到当前的经纬度信息
                MyApplication myApplication = (MyApplication)getActivity().getApplication();
                map.put("latitude",myApplication.getLatitude());
                map.put("longitude",myApplication.getLongitude());
                return map;
            }
        };
        mQueue.add(stringRequest);

        /*----------------下拉刷新——————————————————*/
        ptrListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                //再次关联一遍请求队列，为实现下拉刷新功能
                mQueue.add(stringRequest);
            }
        });
        ptrListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Values come from the tapped row's views rather than from the JSON; text_xiaoshou
                // holds the shop id written by ptrAdapter, and text_qisongjia carries the
                // formatted text such as "起送价￥20 |".
                TextView shopname=(TextView) view.findViewById(R.id.text_name);
                TextView qisongjia=(TextView) view.findViewById(R.id.text_qisongjia);
                TextView xiaoshou=(TextView) view.findViewById(R.id.text_xiaoshou);
                Intent i=new Intent();
                i.putExtra("shopname",shopname.getText().toString());
                i.putExtra("qisongjia",qisongjia.getText().toString());
                i.putExtra("shopId",xiaoshou.getText().toString());

                i.setClass(getActivity(),DetailShopActivity.class);
                startActivity(i);
            }
        });
        return view;
    }

    @Override
    public void onDestroyView() {
        // Dismissing here keeps the dialog from outliving the view when the view is torn down
        // before any response arrives.
        dialog.dismiss();
        super.onDestroyView();
    }
}
