// Stand-in for the Baidu location SDK (com.baidu.location), which is not served. It locates
// through Android's own LocationManager (GPS updates at the option's scan span) and Geocoder (the
// address line, when the option asks for an address), and delivers each fix to the registered
// listeners on the main thread.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private final Context context;
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private final LocationListener gpsListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            String addrStr = option.isNeedAddress ? addressOf(location) : null;
            // Coordinates stay the platform's WGS-84 ones whatever coordinate type was set;
            // Baidu's client gives them in the requested type.
            BDLocation fix = new BDLocation(location.getLatitude(), location.getLongitude(), location.getAltitude(), addrStr);
            for (BDLocationListener listener : new ArrayList<>(listeners)) {
                listener.onReceiveLocation(fix);
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public LocationClient(Context context) {
        this.context = context;
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    /** Needs the location permission; without it the platform refuses with a SecurityException. */
    public void start() {
        // A scan span of 0 becomes a minimum time of 0, so fixes keep coming; Baidu's client
        // locates once when the span is under 1000 ms.
        locationManager().requestLocationUpdates(LocationManager.GPS_PROVIDER, option.scanSpan, 0, gpsListener, Looper.getMainLooper());
    }

    public void stop() {
        locationManager().removeUpdates(gpsListener);
    }

    private LocationManager locationManager() {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    private String addressOf(Location location) {
        try {
            List<Address> addresses = new Geocoder(context).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (addresses != null && !addresses.isEmpty() && addresses.get(0).getMaxAddressLineIndex() >= 0) {
                return addresses.get(0).getAddressLine(0);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
}
