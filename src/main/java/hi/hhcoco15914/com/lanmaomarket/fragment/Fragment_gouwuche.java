/*
 * Shows the signed-in user's ten orders with the highest orderId from the local SQLite OrderForm
 * table, and lets each row reopen its order on a confirmation screen. getData reads the phone
 * number from the application object, queries by it and turns each row into a map. onCreateView,
 * onResume and setUserVisibleHint each rebuild mData from getData and attach a fresh HorAdapter.
 * On a button tap, HorAdapter splits the row's body text into goodsInfo items and sends them to
 * QueRenDingDanActivity with shop and price extras.
 */
package hi.hhcoco15914.com.lanmaomarket.fragment;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import hi.hhcoco15914.com.lanmaomarket.R;
import hi.hhcoco15914.com.lanmaomarket.activity.MyApplication;
import hi.hhcoco15914.com.lanmaomarket.activity.QueRenDingDanActivity;
import hi.hhcoco15914.com.lanmaomarket.data.goodsInfo;
import hi.hhcoco15914.com.lanmaomarket.sql.DBHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Fragment_gouwuche extends Fragment {
    /**
     * The root view is kept so the refreshes in setUserVisibleHint and onResume can find the list
     * again.
     */
    private View view;//声明view


    private ListView listview;
    /**
     * Holds one map per order, keyed by column name; each refresh replaces the whole list, so
     * adapters always read the latest one.
     */
    private List<Map<String,Object>> mData;
    private ArrayList<goodsInfo> goodsList;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view=inflater.inflate(R.layout.fragment_fragment_gouwuche,container,false);
        listview=(ListView)view.findViewById(R.id.id_hor_listview);

        mData=getData();
        HorAdapter myAdapter=new HorAdapter();
        listview.setAdapter(myAdapter);

        // Only the click handler fills this list, so it must exist before any row button can be
        // tapped.
        goodsList=new ArrayList<>();
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Reloads when the fragment becomes visible, so orders placed elsewhere appear without
        // recreating the view.
        if (isVisibleToUser){
            listview=(ListView)view.findViewById(R.id.id_hor_listview);
            mData=getData();
            HorAdapter myAdapter=new HorAdapter();
            myAdapter.notifyDataSetChanged();
            listview.setAdapter(myAdapter);
        }
    }

    @Override
    public void onResume() {
        // Rebuilding on every resume keeps the list current after the user returns from the
        // confirmation screen.
        super.onResume();
        listview=(ListView)view.findViewById(R.id.id_hor_listview);
        mData=getData();
        HorAdapter myAdapter=new HorAdapter();
        myAdapter.notifyDataSetChanged();
        listview.setAdapter(myAdapter);
    }

    /**
     * Opens and closes its own database handle on each call, and returns an empty list, not null,
     * when the user has no orders.
     */
    public List<Map<String,Object>> getData(){
        //1,打开数据库
        DBHelper dbhelper = new DBHelper(getActivity(), "lanmao.db", 1);
        SQLiteDatabase db = dbhelper.getReadableDatabase();



        MyApplication myApplication=(MyApplication)getActivity().getApplication();
        String phoneNum=myApplication.getPhoneNum();


        //2. 组织数据
        //查询订单，返回一个cursor指针
        String sql = "select orderId,shopname,state,body,shopId,price,time from OrderForm where username = ? order by orderId desc limit 10";
        // String.valueOf turns a null phone number into the text "null", which is then matched
        // against username.
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(phoneNum)});

        //3. 准备好数据
        List<Map<String, Object>> data=new ArrayList<Map<String, Object>>();
        Map<String, Object> map=null;
        while(cursor.moveToNext()){
            map = new HashMap<String, Object>();
            map.put("shopname",cursor.getString(cursor.getColumnIndex("shopname")));
            map.put("state",cursor.getString(cursor.getColumnIndex("state")));
            map.put("url",R.drawable.img_meishi);
            // Concatenating with "" turns a NULL price column into the text "null", so this key
            // never holds null.
            map.put("price",""+cursor.getString(cursor.getColumnIndex("price")));
            map.put("time",cursor.getString(cursor.getColumnIndex("time")));
            map.put("orderId",cursor.getString(cursor.getColumnIndex("orderId")));
            map.put("shopId",cursor.getString(cursor.getColumnIndex("shopId")));
            map.put("body",cursor.getString(cursor.getColumnIndex("body")));

            data.add(map);
        }
        // The cursor is closed before the database it reads from.
        cursor.close();
        db.close();
        return data;
    }

    class HorAdapter extends BaseAdapter{
        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public Object getItem(int position) {
            return mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view=convertView;
            /**
             * 每个view中的子控件（对象）
             */
            ViewHolder vh=new ViewHolder();

            // Only a newly inflated row looks up its children; a recycled row reuses the holder
            // stored in its tag.
            if(view==null){//一开始创建view布局
                view= LayoutInflater.from(getContext()).inflate(R.layout.list_historyorderform,null);
                vh.shopname=(TextView) view.findViewById(R.id.id_hor_txt_shopname);
                vh.state=(TextView) view.findViewById(R.id.id_hor_txt_state);
                vh.price=(TextView) view.findViewById(R.id.id_hor_txt_price);
                vh.time=(TextView)view.findViewById(R.id.id_hor_txt_time);
                vh.img=(ImageView)view.findViewById(R.id.id_hor_img_logo);
                vh.btn=(Button)view.findViewById(R.id.id_hor_btn_1);
                view.setTag(vh);//将ViewHolder存储在tag里面，方便复用
            }
            else {
                vh=(ViewHolder)view.getTag();
            }
            //为每个子控件对象赋值
            vh.shopname.setText(mData.get(position).get("shopname").toString());
            vh.state.setText(mData.get(position).get("state").toString());
            vh.price.setText("￥"+mData.get(position).get("price").toString());
            vh.time.setText(mData.get(position).get("time").toString());
            // Unpaid orders get a pay button and all others a reorder button, but both open the
            // same confirmation screen.
            if(mData.get(position).get("state").equals("未支付")){
                vh.btn.setText("去支付");
            }else{
                vh.btn.setText("再来一单");
            }
            vh.img.setImageResource(R.drawable.img_meishi);
            //为button设置点击方法
            vh.btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i=new Intent();
                    i.setClass(getActivity(),QueRenDingDanActivity.class);

                    Bundle bundle=new Bundle();


                    goodsList.clear();
                    //解析内容，传入跳转后页面
                    String body=mData.get(position).get("body").toString();
                    Log.v("out",body+"body的内容");
                    // The body holds items separated by commas, with each item's fields separated
                    // by slashes. For example, "a/2/10,b/1/5" yields two goodsInfo entries,
                    // ("a","2","10") and ("b","1","5"). An item with fewer than three fields
                    // throws ArrayIndexOutOfBoundsException.
                    String[] lines=body.split(",");
                    for(int j=0;j<lines.length;j++){
                        String[] fields=lines[j].split("/");
                        goodsInfo goods=new goodsInfo(fields[0],fields[1],fields[2]) ;
                        goodsList.add(goods);
                    }
                    // The receiving activity finds the items in extra "ddd", under the key
                    // "detailDingDan".
                    bundle.putParcelableArrayList("detailDingDan",goodsList);
                    i.putExtra("ddd",bundle);

                    i.putExtra("shopId",mData.get(position).get("shopId").toString());
                    i.putExtra("shopName",mData.get(position).get("shopname").toString());
                    i.putExtra("sum_price",""+mData.get(position).get("price"));
                    Log.v("out",""+mData.get(position).get("price"));

                    /*
                    * 跳转
                    * */
                    startActivity(i);



                }
            });


            return view;
        }
        /**
         * Caches a row's child views in its tag, so findViewById runs only once per inflated row.
         */
        class ViewHolder{
            TextView shopname;
            TextView state;
            TextView price;
            TextView time;
            Button btn;
            ImageView img;
        }
    }
}
