// Stand-in for the JPush push SDK's JPushInterface: lets the app's start-up run; no push service here.
// Written for this project from the app's calls; the real SDK isn't served by Maven Central.
package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

public class JPushInterface {

    private static boolean debugMode;

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    /** 没有推送服务可连，只记一条日志 */
    public static void init(Context context) {
        // Only logs, unlike JPush, which registers the device for pushes.
        if (debugMode) {
            Log.d("JPush", "init " + context.getPackageName() + " (stand-in, no push service)");
        }
    }
}
