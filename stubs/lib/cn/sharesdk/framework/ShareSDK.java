// Stand-in for ShareSDK's ShareSDK: lets the app's start-up run (the app shares through the WeChat and
// QQ stand-ins, not through ShareSDK).
// Written for this project from the app's calls; the real SDK isn't served by Maven Central.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

    /**
     * Does nothing, unlike ShareSDK's initialization.
     */
    public static void initSDK(Context context) {
    }
}
