/*
 * Starts the location client with address lookup and waits for the first fix that carries an
 * address. That fix's address and coordinates go as string extras to GuideActivity, which replaces
 * this screen. Fixes without an address are ignored while the client keeps requesting them.
 * onDestroy stops the client, so leaving early ends the locating.
 */
package hi.hhcoco15914.com.lanmaomarket.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import hi.hhcoco15914.com.lanmaomarket.R;

/**
 * 启动页：定位，拿到带地址的位置后进入引导页
 */
public class SplashActivity extends AppCompatActivity {

    private LocationClient mLocationClient;
    private MyLocationListener mMyLocationListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        mLocationClient = new LocationClient(getApplicationContext());
        mMyLocationListener = new MyLocationListener();
        mLocationClient.registerLocationListener(mMyLocationListener);
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        // Requests a fresh fix every 2000 ms until one with an address arrives.
        option.setScanSpan(2000);
        // The listener moves on only when an address is present, so address lookup must be
        // requested.
        option.setIsNeedAddress(true);
        option.setOpenGps(true);
        mLocationClient.setLocOption(option);
        mLocationClient.start();
    }

    @Override
    protected void onDestroy() {
        mLocationClient.stop();
        super.onDestroy();
    }

    public class MyLocationListener implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            if (location.getAddrStr() != null) {
                // Unregistering and stopping first keeps later periodic fixes from starting
                // GuideActivity a second time.
                mLocationClient.unRegisterLocationListener(mMyLocationListener);
                mLocationClient.stop();
                Intent i = new Intent(SplashActivity.this, GuideActivity.class);
                i.putExtra("addr", location.getAddrStr());
                // Coordinates are sent as text by string concatenation, e.g. 30.25 becomes
                // "30.25", to match MyApplication's String fields.
                i.putExtra("latitude", location.getLatitude() + "");
                i.putExtra("longitude", location.getLongitude() + "");
                startActivity(i);
                finish();
            }
        }
    }
}
