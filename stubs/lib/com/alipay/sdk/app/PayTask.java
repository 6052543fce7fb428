// Stand-in for the Alipay SDK's PayTask. pay() (called off the main thread) reaches no Alipay: it
// answers unpaid (cancelled by the user), "resultStatus={6001};result={};memo={用户取消}", unless a test
// has called PayTask.setTestResultStatus("9000"), then it answers
// "resultStatus={9000};result={<orderInfo>&success=\"true\"};memo={}". The order string is kept for
// tests (getLastOrderInfo).
// Written for this project; the real SDK isn't served by Maven Central.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    private static volatile String testResultStatus;
    private static volatile String lastOrderInfo;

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
        lastOrderInfo = orderInfo;
        String status = testResultStatus;
        if (status == null || "6001".equals(status)) {
            return "resultStatus={6001};result={};memo={用户取消}";
        }
        if ("9000".equals(status)) {
            return "resultStatus={9000};result={" + orderInfo + "&success=\"true\"};memo={}";
        }
        return "resultStatus={" + status + "};result={};memo={}";
    }

    /** 本机是否登录过支付宝账户：这里没有支付宝 */
    public boolean checkAccountIfExist() {
        return false;
    }
}
