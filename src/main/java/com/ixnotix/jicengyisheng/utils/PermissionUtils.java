/*
 * Runtime-permission helpers for activities and support fragments. The checkAndRequestPerssion
 * overloads either run a callback at once when nothing is missing or ask the system for the
 * missing permissions. The whenRequestPermissionResult overloads turn the later grant results into
 * a callback or a toast. The request methods do not wait for the answer, so callers must forward
 * their own onRequestPermissionsResult for the same request code to whenRequestPermissionResult.
 * Below API 23 the request overloads treat everything as granted.
 */
package com.ixnotix.jicengyisheng.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.widget.Toast;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static android.content.pm.PackageManager.PERMISSION_GRANTED;

public class PermissionUtils {

    /**
     * Equal to PackageManager.PERMISSION_DENIED, so any denied entry in grantResults marks the
     * whole request as refused.
     */
    public static final int REQUEST_PERMISSION_REFUSE = -1;


    /**
     * The storage read and write pair, meant for the array overloads.
     */
    public static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * A request code that callers pass in and match again in their result handler.
     */
    public static final int PERMISSIO_READ_WIRTE_SAVE_PICTUREACCESS = 2;


    /**
     * Single-permission form. isMore6 is tested first, so Activity.requestPermissions, which
     * exists from API 23, is only reached there. When the permission is missing, only the request
     * is sent and doNext is left to the result handler; otherwise doNext runs synchronously.
     */
    public static void checkAndRequestPerssion(Activity activity, String permissions, CheckPermissiopnCallBack checkPermissiopnCallBack, int requestCode) {

        WeakReference<Activity> weakReferenceActivity = new WeakReference<>(activity);

        if (isMore6() && ContextCompat.checkSelfPermission(weakReferenceActivity.get(), permissions) != PERMISSION_GRANTED) {
            weakReferenceActivity.get().requestPermissions(new String[]{permissions}, requestCode);
        } else {
            if (checkPermissiopnCallBack != null) {
                checkPermissiopnCallBack.doNext();
            }
        }

    }

    /**
     * Same flow for a support fragment. The permission is checked against the fragment's activity,
     * so the fragment must be attached.
     */
    public static void checkAndRequestPerssion(Fragment fragment, String permissions, CheckPermissiopnCallBack checkPermissiopnCallBack, int requestCode) {

        WeakReference<Fragment> weakReferenceFragment = new WeakReference<>(fragment);

        if (isMore6() && ContextCompat.checkSelfPermission(weakReferenceFragment.get().getActivity(), permissions) != PERMISSION_GRANTED) {
            if (weakReferenceFragment != null) {
                weakReferenceFragment.get().requestPermissions(new String[]{permissions}, requestCode);
            }
        } else {
            if (checkPermissiopnCallBack != null) {
                checkPermissiopnCallBack.doNext();
            }
        }

    }


    /**
     * True on API 23 and above, where permissions are granted at run time.
     */
    public static boolean isMore6() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * Collects only the permissions not yet granted and requests them in one call. For example,
     * with PERMISSIONS_STORAGE where read is granted and write is not, only write is requested.
     * When none is missing, doNext runs at once.
     */
    public static void checkAndRequestPerssion(Activity activity, @NonNull String[] needPermissions, CheckPermissiopnCallBack checkPermissiopnCallBack, int requestCode) {
        WeakReference<Activity> weakReferenceActivity = new WeakReference<>(activity);
        List<String> permissionNeedRequest = new ArrayList<>();

        if (!isMore6()) {
            if (checkPermissiopnCallBack != null)
                checkPermissiopnCallBack.doNext();
        } else {
            List<String> permissionList = Arrays.asList(needPermissions);
            for (String noePermission : permissionList) {
                if (ContextCompat.checkSelfPermission(weakReferenceActivity.get(), noePermission) != PERMISSION_GRANTED){
                    permissionNeedRequest.add(noePermission);
                }
            }
            if (permissionNeedRequest.size() > 0) {
                weakReferenceActivity.get().requestPermissions(permissionNeedRequest.toArray(new String[permissionNeedRequest.size()]), requestCode);
            } else {
                if (checkPermissiopnCallBack != null)
                    checkPermissiopnCallBack.doNext();
            }
        }
    }

    /**
     * Fragment form of the array overload; each permission is checked against the fragment's
     * activity.
     */
    public static void checkAndRequestPerssion(Fragment fragment, @NonNull String[] needPermissions, CheckPermissiopnCallBack checkPermissiopnCallBack, int requestCode) {
        WeakReference<Fragment> weakReferenceFragment = new WeakReference<>(fragment);
        List<String> permissionNeedRequest = new ArrayList<>();

        if (!isMore6()) {
            if (checkPermissiopnCallBack != null)
                checkPermissiopnCallBack.doNext();
        } else {
            List<String> permissionList = Arrays.asList(needPermissions);
            for (String noePermission : permissionList) {
                if (ContextCompat.checkSelfPermission(weakReferenceFragment.get().getActivity(), noePermission) != PERMISSION_GRANTED) {
                    permissionNeedRequest.add(noePermission);
                }
            }
            if (permissionNeedRequest.size() > 0) {
                weakReferenceFragment.get().requestPermissions(permissionNeedRequest.toArray(new String[permissionNeedRequest.size()]), requestCode);
            } else {
                if (checkPermissiopnCallBack != null)
                    checkPermissiopnCallBack.doNext();
            }
        }
    }


    /**
     * doNext runs when no entry in grantResults is -1, which includes an empty array; otherwise
     * the toast is shown if its text is not empty. The callback is called without a null check, so
     * callers must pass one.
     */
    public static void whenRequestPermissionResult(Context context, int[] grantResults, CheckPermissiopnCallBack checkPermissiopnCallBack, String toastWhenRefuse) {
        WeakReference<Context> weakReferenceContext = new WeakReference<>(context);
        boolean isALLPerssionConfirm = true;
        for (int result : grantResults) {
            if (result == REQUEST_PERMISSION_REFUSE) {
                isALLPerssionConfirm = false;
                break;
            }
        }

        if (isALLPerssionConfirm) {
            checkPermissiopnCallBack.doNext();
        } else {
            if (!TextUtils.isEmpty(toastWhenRefuse)) {
                Toast.makeText(weakReferenceContext.get(), toastWhenRefuse, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Same all-granted test, but both outcomes go to the callback; an empty grantResults counts as
     * success.
     */
    public static void whenRequestPermissionResult(Context context, int[] grantResults, WhenPermissionResultCallBack whenPermissionResultCallBack) {
        WeakReference<Context> weakReferenceContext = new WeakReference<>(context);
        boolean isALLPerssionConfirm = true;
        for (int result : grantResults) {
            if (result == REQUEST_PERMISSION_REFUSE) {
                isALLPerssionConfirm = false;
                break;
            }
        }

        if (isALLPerssionConfirm) {
            whenPermissionResultCallBack.whenPermissionSuccess();
        } else {
            whenPermissionResultCallBack.whenPermissionFail();
        }
    }

    /**
     * A plain check with no version guard.
     */
    public static boolean checkPermisson(Context context, String permisson) {
        return ContextCompat.checkSelfPermission(context, permisson) == PERMISSION_GRANTED;
    }

    /**
     * Work to run once the needed permissions are held.
     */
    public interface CheckPermissiopnCallBack {
        void doNext();
    }

    public interface WhenPermissionResultCallBack {
        void whenPermissionSuccess();

        void whenPermissionFail();
    }
}
