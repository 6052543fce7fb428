/*
 * Each call reparses the whole JSON text with fastjson, so reading errCode and then data from one
 * response parses it twice.
 */
package com.gallevan.communityapp.util;

import com.alibaba.fastjson.JSONObject;

/**
 * 接口返回数据解析：{"errCode": int, "errMsg": "...", "data": ...}
 */
public class JsonUtils {

    /**
     * 返回码，0 为成功
     */
    public static int getErrCode(String json) {
        // getIntValue yields 0 when errCode is absent, so a missing code reads the same as
        // success.
        return JSONObject.parseObject(json).getIntValue("errCode");
    }

    /**
     * 提示信息
     */
    public static String getErrMsg(String json) {
        return getInfo(json, "errMsg");
    }

    /**
     * data 部分的原始文本（对象、数组为 JSON 文本，标量为其文字）
     */
    public static String getData(String json) {
        return getInfo(json, "data");
    }

    /**
     * 取 key 对应的值的文本，没有时为 null
     */
    public static String getInfo(String json, String key) {
        return JSONObject.parseObject(json).getString(key);
    }
}
