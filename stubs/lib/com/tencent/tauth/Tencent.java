// Stand-in for the QQ SDK's Tencent: QQ is "installed" when the device has package com.tencent.mobileqq.
// login answers cancelled (nobody signs in) unless a test has called Tencent.setTestLogin(openid); then it
// answers onComplete with a JSONObject {"ret":0,"openid","access_token","pay_token","expires_in","msg"}.
// shareToQQ keeps the Bundle (getLastShareParams) and answers cancelled. Answers come on the main thread.
// Written for this project from the app's calls; the real SDK isn't served by Maven Central.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Tencent {

    private static final String QQ_PACKAGE = "com.tencent.mobileqq";
    private static final long EXPIRES_IN = 7776000L;

    private static volatile String testOpenId;
    private static volatile Bundle lastShareParams;

    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    /** 测试用：之后的 login 以这个 openid 登录成功；null 恢复为"取消" */
    public static void setTestLogin(String openid) {
        testOpenId = openid;
    }

    /** 测试用：最近一次 shareToQQ 的参数 */
    public static Bundle getLastShareParams() {
        return lastShareParams;
    }

    /** 手机上是否装了 QQ */
    public boolean isSupportSSOLogin(Activity activity) {
        try {
            activity.getPackageManager().getPackageInfo(QQ_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public int login(Activity activity, String scope, final IUiListener listener) {
        final String openid = testOpenId;
        if (openid == null) {
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onCancel();
                }
            });
            return 0;
        }
        final JSONObject json = new JSONObject();
        try {
            json.put("ret", 0);
            json.put("openid", openid);
            json.put("access_token", token(openid));
            json.put("pay_token", "");
            json.put("expires_in", EXPIRES_IN);
            json.put("msg", "");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(json);
            }
        });
        return 0;
    }

    public void shareToQQ(Activity activity, Bundle params, final IUiListener listener) {
        lastShareParams = new Bundle(params);
        post(new Runnable() {
            @Override
            public void run() {
                listener.onCancel();
            }
        });
    }

    /** 结果都已直接交给调用时的监听者，这里没有要转交的 */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }

    /** 由 appId 和 openid 算出的 32 位十六进制串 */
    private String token(String openid) {
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest((appId + ":" + openid).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : md5) {
                sb.append(String.format("%02X", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
