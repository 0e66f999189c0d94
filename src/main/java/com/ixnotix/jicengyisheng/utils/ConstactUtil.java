/*
 * Reads phone numbers from the device contacts and returns them keyed by display name. It keeps
 * only numbers that normalise to 11 characters and differ from the saved "registerPhone" value.
 * Spaces and dashes are removed, and a number starting with "+" that is longer than 11 characters
 * is cut to its last 11. A row that repeats the previously accepted name and number is skipped,
 * using two static fields that keep their values between calls.
 */
package com.ixnotix.jicengyisheng.utils;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.text.TextUtils;

import java.util.IdentityHashMap;
import java.util.Map;

public class ConstactUtil {

    /**
     * Projection: index 0 is the id, 1 the display name and 2 the number, matching the getString
     * indexes below.
     */
    private final static String[] CONTACTOR_ION = { "_id", "display_name", ContactsContract.CommonDataKinds.Phone.NUMBER };

    /**
     * Last accepted number and name. They are static, so if the first row of a call equals the
     * last accepted row of the previous call, it is skipped.
     */
    private static String oldPhone;
    private static String oldname;

    public static Map<String, String> getAllCallRecords(Context context) {
        String registerPhone = SPUtils.getString(context, "registerPhone", "");//获取保存的注册手机号码
        // IdentityHashMap compares keys by reference, so contacts whose names have the same text
        // but are different String objects stay as separate entries instead of replacing each
        // other.
        Map<String, String> temp = new IdentityHashMap<>();
        Cursor cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, CONTACTOR_ION, null, null, null);
        if (cursor != null) {
            cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                if (!TextUtils.isEmpty(cursor.getString(1))) {
                    String phone = cursor.getString(2).replace(" ", "").replace("-", "");//去空格去横线
                    // Example: "+86" followed by 11 digits is 14 characters long, so only the last
                    // 11 digits are kept.
                    if (phone.startsWith("+") && phone.length() > 11) {//去+86
                        phone = phone.substring(phone.length() - 11, phone.length());
                        LogUtils.i("tag55", phone);
                    }
                    LogUtils.i("tag55", phone);
                    String name = cursor.getString(1);
                    if (name != null && phone != null && phone.length() == 11) { //排除无名称、无手机号及传入的手机号

                        // Only the row accepted just before is compared, so a duplicate that is
                        // not adjacent is still added.
                        if (!phone.equals(registerPhone) && ((!name.equals(oldname)) || (!phone.equals(oldPhone)))) {
                            temp.put(name, phone);
                            LogUtils.i("tag", "temp=" + temp.size());
                            oldPhone = phone;
                            oldname = name;
                        }
                    }
                }
            }
            cursor.close();
        }

        return temp;
    }

}
