/*
 * Logs at error level under one tag; String.valueOf turns a null message into the text null.
 */
package com.gallevan.communityapp.util;

import android.util.Log;

/**
 * 日志工具
 */
public class Dlog {

    private static final String TAG = "communityapp";

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
