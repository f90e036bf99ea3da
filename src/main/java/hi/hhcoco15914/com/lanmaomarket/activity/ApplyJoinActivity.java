/*
 * Gets the user's location with the Baidu location client and passes it on to LocateActivity. A
 * tap on the locate text shows a progress dialog, builds a fresh client and starts periodic fixes.
 * MyLocationListener closes the dialog and stores latitude and longitude as strings on every fix.
 * When a fix carries an address, the listener stores and shows the address and stops the client.
 * The apply button reads these shared fields and starts LocateActivity only when all three are
 * set. The look text opens KiaTongDiQuActivity.
 */
package hi.hhcoco15914.com.lanmaomarket.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import hi.hhcoco15914.com.lanmaomarket.R;

/**
 * 申请入驻 定位
 */
public class ApplyJoinActivity extends AppCompatActivity implements View.OnClickListener {


    /**
     * Stays null until the first tap on the locate text, which is why onDestroy and the locate
     * case check it before calling stop().
     */
    private LocationClient mLocationClient = null;
    private MyLocationListener mMyLocationListener;

    private LocationClientOption.LocationMode tempMode = LocationClientOption.LocationMode.Hight_Accuracy;
    /**
     * Latitude and longitude are requested in WGS84, the GPS datum, so the strings sent on to
     * LocateActivity use that system.
     */
    private String tempcoor = "wgs84";
    private double flag = 0;


    private TextView txt_left, txt_look, txt_locate, txt_addr;
    private Button btn;

    private ProgressDialog dialog;//加载条


    //定位信息
    String addr, longitude, latitude;
    /**
     * The dialog is built once here. Each locate tap shows it again, and the first location
     * callback or onDestroy dismisses it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_join);
        dialog = new ProgressDialog(this);
        dialog.setMessage("正在获取地理信息...");
        txt_left = (TextView) findViewById(R.id.id_applyjoin_txt_left);
        txt_look = (TextView) findViewById(R.id.id_applyjoin_txt_look);
        txt_locate = (TextView) findViewById(R.id.id_applyjoin_txt_locate);
        txt_addr = (TextView) findViewById(R.id.id_applyjoin_txt_addr);
        btn = (Button) findViewById(R.id.id_applyjoin_btn);

        txt_left.setOnClickListener(this);
        txt_look.setOnClickListener(this);
        txt_locate.setOnClickListener(this);
        txt_look.setOnClickListener(this);
        btn.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        // Dismisses a dialog that may still be showing, so it does not outlive the activity's
        // window.
        dialog.dismiss();
        if (mLocationClient != null) {
            mLocationClient.stop();
        }
        super.onDestroy();
    }

    /**
     * Needs mLocationClient to exist already, because it writes the options straight into that
     * client.
     */
    private void initLocation() {

        LocationClientOption option = new LocationClientOption();
        option.setAddrType("all");
        option.setLocationMode(tempMode);
        option.setCoorType(tempcoor);
        // Asks for a new fix every 2000 ms. Updates keep coming until a fix carries an address and
        // the listener stops the client, or the screen closes.
        option.setScanSpan(2000);
        // Address lookup must be on, or getAddrStr stays null and the listener never stops the
        // client.
        option.setIsNeedAddress(true);

        option.setOpenGps(true);

        option.setLocationNotify(true);
        option.setIgnoreKillProcess(false);
        option.setEnableSimulateGps(false);
        option.setIsNeedLocationDescribe(true);
        option.setIsNeedLocationPoiList(true);
        mLocationClient.setLocOption(option);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_applyjoin_txt_left:
                ApplyJoinActivity.this.finish();
                break;
            case R.id.id_applyjoin_txt_look:
                Intent i = new Intent(ApplyJoinActivity.this, KiaTongDiQuActivity.class);
                startActivity(i);
                break;
            case R.id.id_applyjoin_txt_locate://定位
                dialog.show();
                // Each tap stops the last client and builds a new client and listener. initLocation
                // must run after the client is created and before start(), so the options apply
                // to this client.
                if (mLocationClient != null) {
                    mLocationClient.stop();
                }
                mLocationClient = new LocationClient(getApplicationContext());
                mMyLocationListener = new MyLocationListener();
                mLocationClient.registerLocationListener(mMyLocationListener);
                initLocation();
                mLocationClient.start();
                break;
            case R.id.id_applyjoin_btn:
                //定位
                Intent i1 = new Intent();
                i1.setClass(this, LocateActivity.class);
                // Latitude and longitude are set on the first fix, but addr is set only by a fix
                // with an address, so a tap before then still shows the failure toast.
                if(addr != null && latitude != null && longitude != null){
                    i1.putExtra("addr", addr);
                    i1.putExtra("latitude", latitude);
                    i1.putExtra("longitude", longitude);
                    startActivity(i1);
                }else {
                    Toast.makeText(this,"定位失败!",Toast.LENGTH_LONG).show();
                }
                break;
        }
    }



    public class MyLocationListener implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // Dismissed on every callback, so the first fix closes the dialog even when it has no
            // address yet.
            dialog.dismiss();
            System.out.println("*******&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&"+location.getLatitude());
            System.out.println("!!!!!!!!"+location.getAltitude());
            // Concatenating the double with an empty string uses Double.toString, so a latitude of
            // 30.5 is stored as "30.5".
            latitude = location.getLatitude()+"";
            longitude = location.getLongitude()+"";
            flag = location.getLatitude();
            String allAddr = location.getAddrStr();
            // The listener is removed and the client stopped only once an address is present.
            // Fixes without one keep updating the coordinates every two seconds.
            if (location.getAddrStr() != null) {
                // The listener is unregistered before stop(), so no later callback can overwrite
                // addr or the coordinates.
                mLocationClient.unRegisterLocationListener(mMyLocationListener);
                mLocationClient.stop();
                // 去掉国家部分，只保留其后的地址
                addr = allAddr.substring(allAddr.indexOf("国")+1);
                txt_addr.setText(addr);
            }
        }
    }
}
