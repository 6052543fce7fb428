/*
 * Parses the string Alipay returns into resultStatus, result and memo. Only the status has a
 * getter, while toString prints all three. A null or empty input leaves all fields null.
 */
package com.gallevan.communityapp.alipay;

import android.text.TextUtils;

/**
 * 支付宝支付结果：resultStatus={...};result={...};memo={...}
 */
public class PayResult {

    private String resultStatus;
    private String result;
    private String memo;

    public PayResult(String rawResult) {
        if (TextUtils.isEmpty(rawResult)) {
            return;
        }
        // 只在下一个键之前的分号处切开，值里可以含有分号
        String[] resultParams = rawResult.split(";(?=(resultStatus|result|memo)=\\{)");
        for (String resultParam : resultParams) {
            if (resultParam.startsWith("resultStatus=")) {
                resultStatus = getValue(resultParam, "resultStatus");
            } else if (resultParam.startsWith("result=")) {
                result = getValue(resultParam, "result");
            } else if (resultParam.startsWith("memo=")) {
                memo = getValue(resultParam, "memo");
            }
        }
    }

    private String getValue(String content, String key) {
        String prefix = key + "={";
        // The value runs from just after key={ to the last } in the part, so braces inside the
        // value are kept. For memo={} start and end are both 6 and the result is "". A part with
        // no closing brace, such as memo={, has end -1, below start, and also yields "".
        int start = content.indexOf(prefix) + prefix.length();
        int end = content.lastIndexOf("}");
        if (end < start) {
            return "";
        }
        return content.substring(start, end);
    }

    @Override
    public String toString() {
        return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
    }

    /**
     * 结果码，9000 为支付成功，8000 为处理中
     */
    public String getResultStatus() {
        return resultStatus;
    }
}
