/*
 * Shows short toasts through one shared Toast, so a new message replaces the visible text instead
 * of queuing another toast.
 */
package com.velnodex.primarydoctor.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

    static Toast toast;
    public static void toastShow(Context context, String text) {
        if(toast  == null) {
            toast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
        }
        toast.setText(text);
        toast.show();
    }
}
