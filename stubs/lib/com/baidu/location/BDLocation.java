// Stand-in for the Baidu location SDK: one position report.
// Written for this project from the app's calls; the real SDK isn't served by Maven Central.
package com.baidu.location;

public class BDLocation {

    private final double latitude;
    private final double longitude;
    private final String addrStr;

    BDLocation(double latitude, double longitude, String addrStr) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.addrStr = addrStr;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /** 地址；没要地址（setIsNeedAddress(false)）时为 null */
    public String getAddrStr() {
        return addrStr;
    }
}
