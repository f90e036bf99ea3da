/*
 * Turns a JSON array of shops into list rows, one object per row: a picture loaded through a
 * Volley ImageLoader backed by BitmapCache on the caller's queue, plus name, open status, rating,
 * id, prices and delivery time. Row views are recycled through a ViewHolder kept in each view's
 * tag. getItem and getItemId return fixed values, so callers read the row views instead.
 */
package hi.hhcoco15914.com.lanmaomarket.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.NetworkImageView;

import hi.hhcoco15914.com.lanmaomarket.R;
import hi.hhcoco15914.com.lanmaomarket.net.BitmapCache;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ptrAdapter extends BaseAdapter{

    /**
     * Shared across getView calls; it holds the object of the row currently being bound.
     */
    private JSONObject jsonObject;
    private Context context;
    private List<Map<String,Object>> mData;
    private JSONArray jsonArray;
    private com.android.volley.toolbox.ImageLoader imageLoader;

    public ptrAdapter(Context context, JSONArray jsonArray,RequestQueue mQueue){
        this.context=context;

        this.jsonArray = jsonArray;

        //关联一个ImageLoader
        imageLoader = new com.android.volley.toolbox.ImageLoader(mQueue, new BitmapCache());
    }

    @Override
    public int getCount() {

        // The array is never null here, because the fragment only builds the adapter after
        // getJSONArray has succeeded.
        return jsonArray.length() ;
    }

    @Override
    public Object getItem(int position) {
        // Always null, which is why the fragment's click handler reads the row's TextViews instead
        // of asking for the item.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh=new ViewHolder();
        // Only new views are inflated and given a holder; recycled views reuse the holder stored
        // in their tag.
        if(convertView == null){
            //实例化View及设置布局
            convertView = LayoutInflater.from(context).inflate(R.layout.shoplist,null);
            vh.img=(NetworkImageView) convertView.findViewById(R.id.id_shoplist_img);
            vh.F_name=(TextView)convertView.findViewById(R.id.text_name);
            vh.F_flag=(TextView)convertView.findViewById(R.id.text_flag);
            vh.ratingBar=(RatingBar)convertView.findViewById(R.id.ratingbar);
            vh.F_xiaoshou=(TextView)convertView.findViewById(R.id.text_xiaoshou);
            vh.F_qisong=(TextView)convertView.findViewById(R.id.text_qisongjia);
            vh.F_peisong=(TextView)convertView.findViewById(R.id.text_peisong);
            vh.F_time=(TextView)convertView.findViewById(R.id.text_time);
            //将Holder存储到convertView中
            convertView.setTag(vh);
        }else{//如果不为空，则直接获取其中的Holder实例
            vh = (ViewHolder)convertView.getTag();
        }
        //控件初始化及赋值
        try{
            jsonObject = (JSONObject)jsonArray.get(position);
            // The default image shows while loading or when there is no picture, and the error
            // image shows if the load fails.
            vh.img.setDefaultImageResId(R.drawable.error);
            vh.img.setErrorImageResId(R.drawable.error);
            // The key must match the server's field name exactly as spelled. A shop without a
            // picture has null there.
            String url = jsonObject.isNull("portriat") ? null : jsonObject.getString("portriat");
            // The path is only prefixed with the server base when it is non-empty, e.g. "/p/1.png"
            // becomes ".../market/p/1.png".
            if (url!=null&&!url.equals("")){
                vh.img.setErrorImageResId(R.drawable.error);
                //加套头操作
                vh.img.setImageUrl("http://203.0.113.10:8080/market"+url, imageLoader);
            }else{
                // A null URL makes NetworkImageView cancel any pending load and show the default
                // image, so a recycled row does not keep the previous shop's picture.
                vh.img.setImageUrl(null, imageLoader);
            }
        }catch (JSONException e)
        {
            e.printStackTrace();
        }
        try{
            vh.F_name.setText((String)jsonObject.get("shopName"));
            // The cast requires "opened" to be a JSON boolean.
            if ((Boolean) jsonObject.get("opened"))
            {
                vh.F_flag.setText("营业中");
            }else
            {
                vh.F_flag.setText("休息中");
            }
            // level goes through text so both integer and decimal values work, e.g. 4 becomes 4.0
            // stars and "4.5" becomes 4.5.
            vh.ratingBar.setRating(Float.parseFloat(""+jsonObject.get("level")));
            // This view shows the shop id, which the fragment's item click passes on as the
            // "shopId" extra.
            vh.F_xiaoshou.setText(""+jsonObject.get("id"));
            // e.g. a startPrice of 20 displays as "起送价￥20 |".
            vh.F_qisong.setText("起送价￥"+jsonObject.get("startPrice")+" |");
            vh.F_peisong.setText("配送价￥"+jsonObject.get("configPrice")+" |");
            vh.F_time.setText((String)jsonObject.get("configTime")+"送达");

        }catch (JSONException e)
        {
            e.printStackTrace();
        }
        return convertView;
    }

    private static class ViewHolder{
        public NetworkImageView img;
        public TextView F_name;
        public TextView F_flag;
        public RatingBar ratingBar;
        public TextView F_xiaoshou;
        public TextView F_qisong;
        public TextView F_peisong;
        public TextView F_time;
    }
}
