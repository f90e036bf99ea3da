// Stand-in for the Baidu location SDK, which is not served: see LocationClient.
package com.baidu.location;

/** One fix: coordinates, altitude and, when the option asked for it, the address line. */
public class BDLocation {
    private final double latitude, longitude, altitude;
    private final String addrStr;

    /**
     * Package-private here; the SDK's class also has a public constructor and setters.
     */
    BDLocation(double latitude, double longitude, double altitude, String addrStr) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.altitude = altitude;
        this.addrStr = addrStr;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getAltitude() {
        return altitude;
    }

    /** The address line, or null when none was asked for or found. */
    public String getAddrStr() {
        return addrStr;
    }
}
