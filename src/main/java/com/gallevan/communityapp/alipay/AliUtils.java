/*
 * Alipay checkout helpers: each public method builds a form for one kind of order and posts it to
 * that kind's signing address from Config. signAndPay reads the server response and, when its
 * error code is 0, passes the data field to pay as signed order info. pay runs the SDK's PayTask
 * on a new thread and posts the raw result string to the caller's Handler. Callers supply that
 * Handler and parse msg.obj themselves, for example with PayResult.
 */
package com.gallevan.communityapp.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.gallevan.communityapp.util.Config;
import com.gallevan.communityapp.util.Dlog;
import com.gallevan.communityapp.util.JsonUtils;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 支付宝支付：先由后台签名订单，再调起支付宝，结果以 what=1、obj=结果字符串 发给调用方的 Handler
 */
public class AliUtils {

    /** 支付结果的消息类型 */
    private static final int SDK_PAY_FLAG = 1;

    /**
     * 在线超市订单
     */
    public static void paySupermarket(Activity activity, Handler handler, String orderName, String total, String notifyUrl) {
        // Supermarket, health care and local life orders send the same three fields and differ
        // only in the signing address.
        signAndPay(activity, handler, orderParams(Config.alipay_sign_supermarket, orderName, total, notifyUrl));
    }

    /**
     * 健康医药订单
     */
    public static void payHealthCare(Activity activity, Handler handler, String orderName, String total, String notifyUrl) {
        signAndPay(activity, handler, orderParams(Config.alipay_sign_health_care, orderName, total, notifyUrl));
    }

    /**
     * 本地生活团购订单
     */
    public static void payLocalLife(Activity activity, Handler handler, String orderName, String total, String notifyUrl) {
        signAndPay(activity, handler, orderParams(Config.alipay_sign_local_life, orderName, total, notifyUrl));
    }

    /**
     * 钱包充值
     */
    public static void walletRecharge(Activity activity, Handler handler, String orderName, String money, String notifyUrl, String userId) {
        // Recharge adds the user id to the common fields.
        RequestParams params = orderParams(Config.wallet_apilySign, orderName, money, notifyUrl);
        params.addBodyParameter("userid", userId);
        signAndPay(activity, handler, params);
    }

    /**
     * 物业费缴纳
     */
    public static void payProperty(Activity activity, Handler handler, String orderNumber, String money, String notifyUrl, String userId, String type) {
        // Property payment and prepayment add userid and type; orderNumber is sent as order_id.
        signAndPay(activity, handler, propertyParams(Config.alipay_sign_property, orderNumber, money, notifyUrl, userId, type));
    }

    /**
     * 物业费预存
     */
    public static void payPropertyPredict(Activity activity, Handler handler, String orderNumber, String money, String notifyUrl, String userId, String type) {
        signAndPay(activity, handler, propertyParams(Config.alipay_sign_property_predict, orderNumber, money, notifyUrl, userId, type));
    }

    /**
     * Base form shared by every order, with order_id, total and notify_url as body fields. Callers
     * append their extra fields to the returned params.
     */
    private static RequestParams orderParams(String signUrl, String orderName, String total, String notifyUrl) {
        RequestParams params = new RequestParams(signUrl);
        params.addBodyParameter("order_id", orderName);
        params.addBodyParameter("total", total);
        params.addBodyParameter("notify_url", notifyUrl);
        return params;
    }

    private static RequestParams propertyParams(String signUrl, String orderNumber, String money, String notifyUrl, String userId, String type) {
        RequestParams params = orderParams(signUrl, orderNumber, money, notifyUrl);
        params.addBodyParameter("userid", userId);
        params.addBodyParameter("type", type);
        return params;
    }

    /**
     * 后台签名（data 为签好名的订单信息），然后调起支付
     */
    private static void signAndPay(final Activity activity, final Handler handler, RequestParams params) {
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Dlog.e(result);
                int errCode = JsonUtils.getErrCode(result);
                // Only a zero error code launches payment. Otherwise the server's message is
                // toasted and the Handler gets no message, so callers cannot expect one for every
                // attempt.
                if (errCode == 0) {
                    pay(activity, handler, JsonUtils.getData(result));
                } else {
                    Toast.makeText(activity, JsonUtils.getErrMsg(result), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Network failures also end with only a toast and no Handler message.
                Toast.makeText(activity, "网络连接失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * 调起支付宝（耗时操作，放在子线程）
     */
    private static void pay(final Activity activity, final Handler handler, final String orderInfo) {
        // PayTask.pay blocks until the Alipay flow ends, so it runs off the main thread. The
        // second argument asks the SDK to show its loading indicator.
        new Thread(new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(activity);
                String result = alipay.pay(orderInfo, true);
                // The Handler's looper delivers this message on its own thread, so handleMessage
                // can update the UI when the Handler was made on the main thread.
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                handler.sendMessage(msg);
            }
        }).start();
    }
}
