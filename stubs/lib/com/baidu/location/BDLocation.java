// Stand-in for the Baidu location SDK: one position report.
// Written for this project from the app's calls; the real SDK isn't served by Maven Central.
package com.baidu.location;

public class BDLocation {

    /** 定位结果类型：GPS、网络定位 */
    public static final int TypeGpsLocation = 61;
    public static final int TypeNetWorkLocation = 161;

    private final int locType;
    private final double latitude;
    private final double longitude;
    private final String addrStr;
    private final String city;

    BDLocation(int locType, double latitude, double longitude, String addrStr, String city) {
        this.locType = locType;
        this.latitude = latitude;
        this.longitude = longitude;
        this.addrStr = addrStr;
        this.city = city;
    }

    public int getLocType() {
        return locType;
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

    public String getCity() {
        return city;
    }
}
