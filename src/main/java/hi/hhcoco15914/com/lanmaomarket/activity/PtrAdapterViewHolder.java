/*
 * Holds the views of one goods row (image, name, sales, price, count, and the add and reduce
 * buttons), plus the ptrAdapter passed to its constructor. setTag records a row position.
 */
package hi.hhcoco15914.com.lanmaomarket.activity;

import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;

final class PtrAdapterViewHolder {
    public NetworkImageView img;
    public TextView good_name;
    public TextView good_xiaoshou;
    public TextView good_price;
    public TextView good_sum;
    public ImageView img_add;
    public ImageView img_reduce;
    public int position;
    public int sum;
    final DetailShopActivity.ptrAdapter adapter;

    PtrAdapterViewHolder(DetailShopActivity.ptrAdapter ptrAdapter){
        adapter = ptrAdapter;
    }


    public void setTag(int position){
        this.position = position;
    }

}
