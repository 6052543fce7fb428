/*
 * Handles each location fix by writing its coordinates and address string to the debug log. No
 * state is kept and no other code is notified.
 */
package com.gallevan.communityapp.listener;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.gallevan.communityapp.util.Dlog;

/**
 * 百度定位的默认监听：只记录定位结果，各页面另行注册监听取用经纬度
 */
public class MyLocationListener implements BDLocationListener {

    @Override
    public void onReceiveLocation(BDLocation location) {
        Dlog.e("定位结果：" + location.getLatitude() + ";" + location.getLongitude() + ";" + location.getAddrStr());
    }
}
