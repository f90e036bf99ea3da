// Stand-in for the Baidu location SDK, which is not served: see LocationClient.
package com.baidu.location;

/**
 * The options LocationClient reads: the scan span and whether an address is wanted. The other
 * setters are accepted and have no effect here (Android's own location service has no such mode).
 */
public class LocationClientOption {
    /**
     * Only Hight_Accuracy exists here; Baidu's enum also has Battery_Saving and Device_Sensors.
     */
    public enum LocationMode { Hight_Accuracy }

    int scanSpan;
    boolean isNeedAddress;

    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public void setIsNeedAddress(boolean isNeedAddress) {
        this.isNeedAddress = isNeedAddress;
    }

    public void setLocationMode(LocationMode mode) {
    }

    public void setAddrType(String addrType) {
    }

    public void setCoorType(String coorType) {
    }

    public void setOpenGps(boolean openGps) {
    }

    public void setLocationNotify(boolean notify) {
    }

    public void setIgnoreKillProcess(boolean ignore) {
    }

    public void setEnableSimulateGps(boolean enable) {
    }

    public void setIsNeedLocationDescribe(boolean need) {
    }

    public void setIsNeedLocationPoiList(boolean need) {
    }
}
