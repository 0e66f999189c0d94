/*
 * Parses JSON into the given class with one shared Gson, and on any parse error it logs the error
 * and returns null instead of throwing.
 */
package com.ixnotix.jicengyisheng.utils;

import com.google.gson.Gson;

/**
 * Json 解析：解析不了时返回 null
 */
public class GsonUtil {
    private static final Gson gson = new Gson();

    public static <T> T fromJson(String json, Class<T> clazz) {
        try {
            return gson.fromJson(json, clazz);
        } catch (Exception e) {
            LogUtils.e("GsonUtil", e.toString());
            return null;
        }
    }
}
