// Stand-in for the Baidu location SDK, which is not served: see LocationClient.
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
