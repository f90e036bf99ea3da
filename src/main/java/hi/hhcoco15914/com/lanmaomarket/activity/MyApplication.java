/*
 * Holds the process-wide state that screens share through getApplication(): the logged-in phone
 * number, location, coupon amounts, order remark and cart. LoginActivity fills the user and
 * location fields. RemarkActivity writes the remark, and UseGouwuquanActivity writes the used
 * coupon amount. The goods screens read and change the cart list. onCreate configures the
 * Universal Image Loader before any activity starts.
 */
package hi.hhcoco15914.com.lanmaomarket.activity;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import hi.hhcoco15914.com.lanmaomarket.data.goodsInfo;

import java.util.ArrayList;

/**
 * 全局数据：登录的用户、定位信息、购物券、备注和购物车
 */
public class MyApplication extends Application {

    private String phoneNum;
    private String latitude, longitude, addr;
    private double gouWuQuan;//购物券余额
    /**
     * Boxed but starts at 0.0, so a read before any choice gives zero rather than null.
     */
    private Double usedgouwuquan = 0.0;//本次订单使用的购物券
    private double huafeiquan;//话费券
    private String remarks = "";//备注
    private ArrayList<goodsInfo> goodsList = new ArrayList<>();//购物车

    @Override
    public void onCreate() {
        super.onCreate();
        // ImageLoader must be configured before its first use; doing it here covers every
        // activity.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getAddr() {
        return addr;
    }

    public void setAddr(String addr) {
        this.addr = addr;
    }

    public double getGouWuQuan() {
        return gouWuQuan;
    }

    public void setGouWuQuan(double gouWuQuan) {
        this.gouWuQuan = gouWuQuan;
    }

    public Double getUsedgouwuquan() {
        return usedgouwuquan;
    }

    public void setUsedgouwuquan(Double usedgouwuquan) {
        this.usedgouwuquan = usedgouwuquan;
    }

    public double getHuafeiquan() {
        return huafeiquan;
    }

    public void setHuafeiquan(double huafeiquan) {
        this.huafeiquan = huafeiquan;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public ArrayList<goodsInfo> getGoodsList() {
        return goodsList;
    }

    /**
     * Keeps the given list object itself, so later changes by the caller show up in the cart.
     */
    public void setGoodsList(ArrayList<goodsInfo> goodsList) {
        this.goodsList = goodsList;
    }

    /**
     * Empties the list in place, so holders of the list from getGoodsList see it empty too.
     */
    public void clearGoodsList() {
        goodsList.clear();
    }
}
