/*
 * Persists the logged-in User as a JSON string under one key in a private SharedPreferences file.
 * saveUser writes or clears it and readUser parses it back, so both must use the same file name
 * and key.
 */
package com.gallevan.communityapp.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import com.gallevan.communityapp.model.User;

/**
 * 保存登录用户（SharedPreferences，JSON 文本）
 */
public class UserSaveUtil {

    private static final String PREFS_NAME = "user_info";
    private static final String KEY_USER = "user";

    /**
     * 保存用户，传 null 即退出登录
     */
    public static void saveUser(Context context, User user) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        if (user == null) {
            editor.remove(KEY_USER);
        } else {
            editor.putString(KEY_USER, JSON.toJSONString(user));
        }
        editor.commit();
    }

    /**
     * 读取用户，未登录时为 null
     */
    public static Object readUser(Context context) {
        String text = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(KEY_USER, null);
        // An absent key means no user was ever saved, or saveUser was last called with null.
        if (text == null) {
            return null;
        }
        // Returns a User instance typed as Object, so callers must cast it.
        return JSON.parseObject(text, User.class);
    }
}
