// Stand-in for Umeng share's Config: holds the progress dialog the app hands to the share SDK.
package com.umeng.socialize;

import android.app.Dialog;

public class Config {
    public static Dialog dialog;
}
