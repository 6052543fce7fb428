// Stand-in for the Baidu location SDK's LocationClient. After start() it reports to every registered
// listener, on the main thread, the position this "device" is at: system properties
// location.latitude, location.longitude, location.address (defaults: a spot in 长治市), again every
// scan span (if >= 1000 ms) until stop().
// Written for this project from the app's calls; the real SDK isn't served by Maven Central.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

    private final List<BDLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;
    private Handler handler;

    private final Runnable report = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            BDLocation location = currentLocation();
            for (BDLocationListener listener : new ArrayList<>(listeners)) {
                listener.onReceiveLocation(location);
            }
            if (started && option.scanSpan >= 1000) {
                handler.postDelayed(this, option.scanSpan);
            }
        }
    };

    /**
     * The context is ignored; Baidu's client uses it to reach its location service.
     */
    public LocationClient(Context context) {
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

    /** 开始定位，结果随后在主线程送给监听者 */
    public void start() {
        if (started) {
            return;
        }
        started = true;
        handler = new Handler(Looper.getMainLooper());
        handler.post(report);
    }

    public void stop() {
        started = false;
        if (handler != null) {
            handler.removeCallbacks(report);
        }
    }

    private BDLocation currentLocation() {
        // The coordinate type in the options is ignored: the same numbers come back whatever
        // setCoorType asked for, while Baidu's SDK converts to that type.
        double latitude = number("location.latitude", 36.195386);
        double longitude = number("location.longitude", 113.116255);
        String address = null;
        if (option.isNeedAddress) {
            address = System.getProperty("location.address", "中国山西省长治市城区英雄中路");
        }
        return new BDLocation(latitude, longitude, address);
    }

    private static double number(String key, double def) {
        String value = System.getProperty(key);
        if (value == null) {
            return def;
        }
        try {
            return Double.parseDouble(value.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }
}
