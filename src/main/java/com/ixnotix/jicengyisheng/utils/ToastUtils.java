/*
 * Shows messages through one static Toast made from the first context given; later calls only
 * change its text and show it again.
 */
package com.ixnotix.jicengyisheng.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * 封装ToastUtils
 */

public class ToastUtils {

    static Toast toast;

    public static void toastShow(Context context, String text) {
        if (toast == null) {
            toast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
        }
        toast.setText(text);
        toast.show();
    }
}
