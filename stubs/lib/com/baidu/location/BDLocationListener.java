// Stand-in for the Baidu location SDK: receives positions from a LocationClient (on the main thread).
// Written for this project from the app's calls; the real SDK isn't served by Maven Central.
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
