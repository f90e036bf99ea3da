/*
 * Carries one cart line (name, quantity and unit price, all as strings) and can travel in an
 * Intent through Parcelable. writeToParcel and createFromParcel must keep the same order, name
 * then num then price, or values land in the wrong fields.
 */
package hi.hhcoco15914.com.lanmaomarket.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 订单中的一种商品：名称、数量和单价，都以字符串保存
 */
public class goodsInfo implements Parcelable {
    public String goodsName;
    public String num;
    public String price;

    public goodsInfo(String goodsName, String num, String price) {
        this.goodsName = goodsName;
        this.num = num;
        this.price = price;
    }

    public void setNum(String num) {
        this.num = num;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(goodsName);
        dest.writeString(num);
        dest.writeString(price);
    }

    public static final Creator<goodsInfo> CREATOR = new Creator<goodsInfo>() {
        @Override
        public goodsInfo createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the three reads match the write order.
            return new goodsInfo(in.readString(), in.readString(), in.readString());
        }

        @Override
        public goodsInfo[] newArray(int size) {
            return new goodsInfo[size];
        }
    };
}
