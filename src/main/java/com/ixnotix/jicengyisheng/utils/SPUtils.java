/*
 * Persists login data and settings in Android SharedPreferences through static getters and
 * setters, each of which reopens the preferences file by name from the given Context. Most values
 * live in the "tokenflag" file under fixed keys, so the generic getString, putString, getBoolean
 * and putBoolean methods read and write the same store as the named accessors. The login flag
 * lives in a separate "is_login" file, and two more files are handed out whole. Each getter
 * returns a fixed default when its key was never written.
 */
package com.ixnotix.jicengyisheng.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SPUtils {
    /**
     * Reassigned by most methods rather than cached, so it only ever holds whichever file the last
     * such call opened.
     */
    private static SharedPreferences sharedPreferences = null;


    public static void setToken(String token, Context context) {
        // commit() writes to disk synchronously before returning, unlike the apply() used by
        // putIsLogin and setUserType.
        sharedPreferences = context.getSharedPreferences("tokenflag", Context.MODE_PRIVATE);
        sharedPreferences.edit().putString("token", token).commit();
    }

    public static String getToken(Context context) {
        sharedPreferences = context.getSharedPreferences("tokenflag", Context.MODE_PRIVATE);
        // Returns "0" when no token is stored, so callers detect a missing token by that value,
        // not by null.
        return sharedPreferences.getString("token", "0");
    }

    public static void setId(String id, Context context) {
        sharedPreferences = context.getSharedPreferences("tokenflag", Context.MODE_PRIVATE);
        sharedPreferences.edit().putString("id", id).commit();
    }

    public static String getId(Context context) {
        sharedPreferences = context.getSharedPreferences("tokenflag", Context.MODE_PRIVATE);
        // Default "-1" marks that no id has been saved.
        return sharedPreferences.getString("id", "-1");
    }

    public static void setOutin(String id, Context context) {
        sharedPreferences = context.getSharedPreferences("tokenflag", Context.MODE_PRIVATE);
        // Stored under the key "av", which getOutin reads back with default "0".
        sharedPreferences.edit().putString("av", id).commit();
    }

    public static String getOutin(Context context) {
        sharedPreferences = context.getSharedPreferences("tokenflag", Context.MODE_PRIVATE);
        return sharedPreferences.getString("av", "0");
    }

    public static void setUserName(String userName, Context context) {
        sharedPreferences = context.getSharedPreferences("tokenflag", Context.MODE_PRIVATE);
        sharedPreferences.edit().putString("user", userName).commit();
    }

    public static String getUserName(Context context) {
        sharedPreferences = context.getSharedPreferences("tokenflag", Context.MODE_PRIVATE);
        return sharedPreferences.getString("user", "");
    }

    public static void setPassword(String password, Context context) {
        sharedPreferences = context.getSharedPreferences("tokenflag", Context.MODE_PRIVATE);
        sharedPreferences.edit().putString("psd", password).commit();
    }

    public static String getPassword(Context context) {
        sharedPreferences = context.getSharedPreferences("tokenflag", Context.MODE_PRIVATE);
        return sharedPreferences.getString("psd", "");
    }

    public static void setJPush(Boolean push, Context context) {
        sharedPreferences = context.getSharedPreferences("tokenflag", Context.MODE_PRIVATE);
        sharedPreferences.edit().putBoolean("push", push).commit();
    }

    public static Boolean getJPush(Context context) {
        sharedPreferences = context.getSharedPreferences("tokenflag", Context.MODE_PRIVATE);
        // Defaults to true, so push counts as on until setJPush(false) is stored; getSoundandShake
        // follows the same rule for key "ss".
        return sharedPreferences.getBoolean("push", true);
    }

    public static void setSoundandShake(Boolean soundAndShake, Context context) {
        sharedPreferences = context.getSharedPreferences("tokenflag", Context.MODE_PRIVATE);
        sharedPreferences.edit().putBoolean("ss", soundAndShake).commit();
    }

    public static Boolean getSoundandShake(Context context) {
        sharedPreferences = context.getSharedPreferences("tokenflag", Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean("ss", true);
    }

    public static void setUpdate(Context context,boolean update){
        sharedPreferences = context.getSharedPreferences("tokenflag", Context.MODE_PRIVATE);
         sharedPreferences.edit().putBoolean("isUpdate",update).commit();
    }
    public static boolean isUpdate(Context context){
        sharedPreferences = context.getSharedPreferences("tokenflag", Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean("isUpdate", false);
    }

    public static void setRealName(String name, Context context) {
        sharedPreferences = context.getSharedPreferences("tokenflag", Context.MODE_PRIVATE);
        sharedPreferences.edit().putString("name", name).commit();
    }


    public static String getRealName(Context context) {
        sharedPreferences = context.getSharedPreferences("tokenflag", Context.MODE_PRIVATE);
        return sharedPreferences.getString("name", "");
    }

    public static void setLeader(String name, Context context) {
        sharedPreferences = context.getSharedPreferences("tokenflag", Context.MODE_PRIVATE);
        sharedPreferences.edit().putString("leader", name).commit();
    }


    public static String getLeader(Context context) {
        sharedPreferences = context.getSharedPreferences("tokenflag", Context.MODE_PRIVATE);
        return sharedPreferences.getString("leader", "");
    }


    public static boolean isLogin(Context context) {
        // Reads its own "is_login" file, so this flag is kept apart from the token and other
        // values in "tokenflag".
        sharedPreferences = context.getSharedPreferences("is_login", Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean("is_login", false);
    }

    public static void putIsLogin(boolean isLogin, Context context) {
        sharedPreferences = context.getSharedPreferences("is_login", Context.MODE_PRIVATE);
        // apply() queues the disk write and returns at once, while the in-memory value isLogin
        // reads changes immediately.
        sharedPreferences.edit().putBoolean("is_login", isLogin).apply();
    }

    /**
     * Returns the whole "user_setting" file for callers to read and edit; no other method in this
     * class touches it.
     */
    public static SharedPreferences userSetting(Context context) {
       return context.getSharedPreferences("user_setting",Context.MODE_PRIVATE);
    }

    public static SharedPreferences commonSetting(Context context) {
        return context.getSharedPreferences("common_setting", Context.MODE_PRIVATE);
    }

    /**
     * Works on the same "tokenflag" file, so a key such as "token" read here matches its named
     * getter, but with the caller's default.
     */
    public static String getString(Context context, String key, String defValue) {
        return context.getSharedPreferences("tokenflag", Context.MODE_PRIVATE).getString(key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        context.getSharedPreferences("tokenflag", Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return context.getSharedPreferences("tokenflag", Context.MODE_PRIVATE).getBoolean(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        context.getSharedPreferences("tokenflag", Context.MODE_PRIVATE).edit().putBoolean(key, value).commit();
    }

    /**
     * 获取用户类型
     */
    public static String getUserType(Context context) {
        sharedPreferences = context.getSharedPreferences("tokenflag", Context.MODE_PRIVATE);
        return sharedPreferences.getString("Type", "");
    }


    public static void setUserType(String name, Context context) {
        sharedPreferences = context.getSharedPreferences("tokenflag", Context.MODE_PRIVATE);
        // Unlike most setters here, this one uses apply(), so the disk write happens in the
        // background.
        sharedPreferences.edit().putString("Type", name).apply();
    }
}
