/*
 * Sets up the third-party SDKs once per process when the application starts: xUtils networking,
 * Baidu location, ShareSDK, WeChat, QQ and JPush, in that order. The WeChat and QQ API handles are
 * kept in fields with getters and setters, so other code that reaches this Application object can
 * reuse them. The Baidu LocationClient is created here and given its listener and options, but
 * nothing in this class starts it. The public locationClient and myLocationListener fields are
 * left for other code to use.
 */
package com.gallevan.communityapp;

import android.app.Application;

import cn.jpush.android.api.JPushInterface;
import cn.sharesdk.framework.ShareSDK;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.gallevan.communityapp.listener.MyLocationListener;
import com.gallevan.communityapp.util.Dlog;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import org.xutils.x;

public class MyApplication extends Application {

    private Tencent tencent;
    private IWXAPI iwxapi;

    public Tencent getTencent() {
        return tencent;
    }

    public void setTencent(Tencent tencent) {
        this.tencent = tencent;
    }

    public IWXAPI getIwxapi() {
        return iwxapi;
    }

    public void setIwxapi(IWXAPI iwxapi) {
        this.iwxapi = iwxapi;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // xUtils has to be initialised before any x.http() call, such as the requests
        // ApplianceCleanActivity makes.
        initXUtils();
        // The listener it registers already exists, because field initialisers run before
        // onCreate.
        initBDMap();
        //初始化shareSDK
        ShareSDK.initSDK(this);
        //注册微信
        regWeiXin();
        //注册腾讯
        initTencent();
        //初始化推送
        initJPush();
    }

    //初始化腾讯授权
    private void initTencent() {
        tencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);
    }


    //向微信注册
    private void regWeiXin() {
        // The third argument, true, asks the WeChat SDK to check the app signature. The same app
        // id is then registered with WeChat.
        iwxapi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        iwxapi.registerApp("YOUR_WECHAT_APP_ID");
        setIwxapi(iwxapi);
    }

    private void initXUtils() {
        x.Ext.init(this);
        x.Ext.setDebug(false); //是否输出debug日志
    }

    private void initJPush() {
        // Debug mode is set before init, so the setting is in place when the push SDK starts.
        JPushInterface.setDebugMode(true);
        JPushInterface.init(this);
        Dlog.e("JPush初始化成功---Application");
    }


    /////////////////////////百度地图用到的东西///////////////////////////

    public LocationClient locationClient = null;
    /**
     * Created during field initialisation, so it exists before initBDMap registers it with the
     * client.
     */
    public BDLocationListener myLocationListener = new MyLocationListener();

    private void initBDMap() {

        // Uses the application context, so the client holds no reference to any Activity.
        locationClient = new LocationClient(getApplicationContext());     //声明LocationClient类
        locationClient.registerLocationListener(myLocationListener);    //注册监听函数
        // Options are applied after the listener is registered. No request is made until other
        // code starts the client.
        initLocation();
    }

    private void initLocation() {

        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        //可选，设置定位模式，默认高精度;LocationMode.Hight_Accuracy：高精度;LocationMode. Battery_Saving：低功耗;LocationMode. Device_Sensors：仅使用设备;
        option.setCoorType("bd09ll");
        //可选，设置返回经纬度坐标类型，默认gcj02;gcj02：国测局坐标;bd09ll：百度经纬度坐标;bd09：百度墨卡托坐标;海外地区定位，无需设置坐标类型，统一返回wgs84类型坐标
        option.setScanSpan(10000);
        //可选，设置发起定位请求的间隔，int类型，单位ms如果设置为0，则代表单次定位，即仅定位一次，默认为0如果设置非0，需设置1000ms以上才有效
        option.setIsNeedAddress(true);
        //可选，设置是否需要地址信息
        option.setOpenGps(true);
        //可选，设置是否使用gps，默认false使用高精度和仅用设备两种定位模式的，参数必须设置为true
        option.setLocationNotify(true);
        //可选，设置是否当gps有效时按照1S1次频率输出GPS结果，默认false
        option.setIsNeedLocationDescribe(true);
        //可选，设置是否需要位置语义化结果
        option.setIsNeedLocationPoiList(true);
        //可选，设置是否需要POI结果
        option.setIgnoreKillProcess(false);
        //可选，定位SDK内部是一个service，并放到了独立进程。设置是否在stop的时候杀死这个进程
        option.SetIgnoreCacheException(false);
        //可选，设置是否收集Crash信息，默认收集，即参数为false
        option.setEnableSimulateGps(false);
        //可选，设置是否需要过滤GPS仿真结果，默认需要，即参数为false
        locationClient.setLocOption(option);
    }


}
