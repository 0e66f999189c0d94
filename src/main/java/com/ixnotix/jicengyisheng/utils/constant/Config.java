/*
 * Holds app-wide static upgrade settings: installer file names, version numbers, download address,
 * an install flag, feature text and a storage folder.
 */
package com.ixnotix.jicengyisheng.utils.constant;

import android.os.Environment;

public class Config {
    public static final String FILE_NAME ="jicengyisheng.apk";//升级的安装包
    public static final String FILE_NAME_OLD ="jicengyisheng_old.apk";
    public static int localVersion=0;
    public static int serverVersion=0;
    public static int lastVersion=0;
    public static String UPDATE_URL="";
    public static boolean needInstall=false;
    public static String FEATURES="";
    /**
     * Computed once when the class loads by appending the folder name and a trailing slash to the
     * external storage root.
     */
    public static final String FILE_PATH=Environment.getExternalStorageDirectory().getAbsolutePath()+"/Jicengyisheng/";


}
