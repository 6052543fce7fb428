// Stand-in for the Alipay SDK's PayTask. pay() (called off the main thread) reaches no Alipay: it
// answers unpaid (cancelled by the user), "resultStatus={6001};result={};memo={用户取消}", unless a test
// has called PayTask.setTestResultStatus("9000"), then it answers
// "resultStatus={9000};result={<orderInfo>&success=\"true\"};memo={}", after doing what Alipay does
// for a paid order: posting its notification (out_trade_no, total_fee, trade_status=TRADE_SUCCESS) to
// the notify_url the signed order string names, i.e. to the app's server. The order string is kept
// for tests (getLastOrderInfo).
// Written for this project; the real SDK isn't served by Maven Central.
package com.alipay.sdk.app;

import android.app.Activity;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PayTask {

    private static volatile String testResultStatus;
    private static volatile String lastOrderInfo;

    /**
     * The activity is ignored; the Alipay SDK uses it to show its payment screens.
     */
    public PayTask(Activity activity) {
    }

    /** 测试用：之后的 pay 以这个状态回答（"9000" 已付）；null 恢复为未付（6001） */
    public static void setTestResultStatus(String resultStatus) {
        testResultStatus = resultStatus;
    }

    /** 测试用：最近一次 pay 的订单串 */
    public static String getLastOrderInfo() {
        return lastOrderInfo;
    }

    /** 支付，返回结果串；在后台线程调用 */
    public String pay(String orderInfo, boolean isShowPayLoading) {
        // isShowPayLoading is ignored, so no loading screen appears as it would with Alipay.
        lastOrderInfo = orderInfo;
        String status = testResultStatus;
        if (status == null || "6001".equals(status)) {
            return "resultStatus={6001};result={};memo={用户取消}";
        }
        if ("9000".equals(status)) {
            notifyPaid(orderInfo);
            return "resultStatus={9000};result={" + orderInfo + "&success=\"true\"};memo={}";
        }
        return "resultStatus={" + status + "};result={};memo={}";
    }

    /** 付款成功：支付宝把异步通知发到订单串里的 notify_url（商户后台），商户后台答 success */
    private static void notifyPaid(String orderInfo) {
        String url = field(orderInfo, "notify_url");
        if (url == null) {
            return;
        }
        // The posted notification carries only these three fields and no sign, unlike Alipay's
        // signed notifications.
        String body = "out_trade_no=" + URLEncoder.encode(String.valueOf(field(orderInfo, "out_trade_no")), StandardCharsets.UTF_8)
                + "&total_fee=" + URLEncoder.encode(String.valueOf(field(orderInfo, "total_fee")), StandardCharsets.UTF_8)
                + "&trade_status=TRADE_SUCCESS";
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = conn.getInputStream()) {
                in.readAllBytes();
            }
        } catch (IOException ignored) {
            // 商户后台收不到时支付宝会重发；这里不重发
        }
    }

    /** 订单串 key="value"&... 里一个键的值 */
    private static String field(String orderInfo, String key) {
        Matcher m = Pattern.compile("(?:^|&)" + key + "=\"([^\"]*)\"").matcher(orderInfo == null ? "" : orderInfo);
        return m.find() ? m.group(1) : null;
    }
}
