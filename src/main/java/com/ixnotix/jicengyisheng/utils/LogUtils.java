/*
 * Thin wrappers over android.util.Log at four levels. String.valueOf turns a null message into the
 * text "null" before it reaches Log.
 */
package com.ixnotix.jicengyisheng.utils;

import android.util.Log;

/**
 * 日志
 */
public class LogUtils {
    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
