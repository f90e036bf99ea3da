/*
 * Adapter that builds one list row per map in the supplied list, showing a network image with name
 * and price text. Rows are recycled through a holder kept in the view's tag. Images are fetched by
 * a Volley ImageLoader built on the caller's request queue with a BitmapCache. Each map needs
 * "url", "name" and "price" entries, because each value is turned into text with toString().
 */
package hi.hhcoco15914.com.lanmaomarket.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import hi.hhcoco15914.com.lanmaomarket.R;
import hi.hhcoco15914.com.lanmaomarket.net.BitmapCache;

import java.util.List;
import java.util.Map;

class myAdapter extends BaseAdapter{
    private List<Map<String,Object>> mData;
    private Context context;
    private RequestQueue mQueue;
    private ImageLoader imageLoader;
    private ViewHolder vh;
    public myAdapter(Context context, List<Map<String,Object>> data, RequestQueue mQueue){
        this.mData = data;
        this.context  = context;
        this.mQueue = mQueue;
        // The loader uses the queue passed in, so image requests run on the caller's Volley queue
        // rather than on a separate one.
        imageLoader = new ImageLoader(mQueue,new BitmapCache());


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
        final View view;
        vh = new ViewHolder();
        // With no recycled row, the layout is inflated and its three views are looked up once. A
        // recycled row gets them back from its tag instead, so findViewById is not called again
        // for that row.
        if (convertView ==null){
            view = LayoutInflater.from(context).inflate(R.layout.list_zerobuy, null);
            vh.img = (NetworkImageView) view.findViewById(R.id.id_list_zerobuy_img);
            vh.txtName = (TextView) view.findViewById(R.id.id_list_zerobuy_txtname);
            vh.txtPrice = (TextView) view.findViewById(R.id.id_list_zerobuy_txtprice);

            //设置标记
            view.setTag(vh);
        }else{
            view = convertView;    //已经实例化了，不必再实例化
            vh = (ViewHolder) view.getTag();
        }



        String urlString= mData.get(position).get("url").toString();
        // The default image shows while an image loads and whenever the URL is null. An empty
        // "url" entry takes the else branch, which passes null so that a recycled row drops any
        // image it was showing.
        vh.img.setDefaultImageResId(R.drawable.error);
        if (urlString != null &&!urlString.equals("")){
            // Stored url values are paths joined onto a fixed server base, and a failed download
            // shows the error drawable.
            vh.img.setImageUrl("http://203.0.113.10:8080/market"+urlString, imageLoader);
            vh.img.setErrorImageResId(R.drawable.error);
        }else{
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
