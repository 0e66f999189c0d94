/*
 * Opens the Umeng share panel for WeChat, WeChat Moments, Sina and QZone with a title, text,
 * target link and image, and reports the outcome in a toast on the UI thread. share takes the
 * image as a string, and share2 takes it as a drawable resource id; otherwise the two methods are
 * the same. A single static listener, set through setShareSuccessListener, is told about
 * successful shares from either method and stays set until it is replaced.
 */
package com.ixnotix.jicengyisheng.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.widget.Toast;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

public class ShareUtils {

    /**
     * Static and shared by every share call; it holds whatever was passed last, and null turns the
     * notification off.
     */
    private static ShareSuccessListener listener;

    public static void share(final Activity activity, String title, String text, String url, String img_url) {
        // Assigned to the SDK's global Config.dialog for the SDK to use, so each call replaces the
        // dialog from the previous call.
        ProgressDialog progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage("加载中...");
        com.umeng.socialize.Config.dialog = progressDialog;
        // The order in which the platforms appear in the panel.
        SHARE_MEDIA[] displaylist = new SHARE_MEDIA[]
                {
                        SHARE_MEDIA.WEIXIN,
                        SHARE_MEDIA.WEIXIN_CIRCLE,
                        SHARE_MEDIA.SINA,
                        SHARE_MEDIA.QZONE,
                };
        new ShareAction(activity).setDisplayList(displaylist)
                .withText(text)
                .withTitle(title)
                .withTargetUrl(url)
                .withMedia(new UMImage(activity, img_url))
                .setListenerList(new UMShareListener() {
                    @Override
                    public void onResult(final SHARE_MEDIA share_media) {
                        // Posted to the UI thread, so the toast and the listener run there
                        // whatever thread the SDK calls back on.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // chinese() returns an empty label for a platform outside the four
                                // in its switch, so the toast then shows only the suffix.
                                Toast.makeText(activity, chinese(share_media.toString()) + " 分享成功啦", Toast.LENGTH_SHORT).show();
                                if (listener != null) {
                                    // Only success notifies the listener; error and cancel show a
                                    // toast only.
                                    listener.shareSuccess();
                                }
                            }
                        });
                    }

                    @Override
                    public void onError(final SHARE_MEDIA share_media, Throwable throwable) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(activity, chinese(share_media.toString()) + " 分享失败啦", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }

                    @Override
                    public void onCancel(final SHARE_MEDIA share_media) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(activity, chinese(share_media.toString()) + " 分享取消了", Toast.LENGTH_SHORT).show();
                            }
                        });

                    }
                }).open();
    }

    /**
     * Same as share, except the image comes from a drawable resource id.
     */
    public static void share2(final Activity activity, String title, String text, String url, int img_id) {
        ProgressDialog progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage("加载中...");
        com.umeng.socialize.Config.dialog = progressDialog;
        SHARE_MEDIA[] displaylist = new SHARE_MEDIA[]
                {
                        SHARE_MEDIA.WEIXIN,
                        SHARE_MEDIA.WEIXIN_CIRCLE,
                        SHARE_MEDIA.SINA,
                        SHARE_MEDIA.QZONE,
                };
        new ShareAction(activity).setDisplayList(displaylist)
                .withText(text)
                .withTitle(title)
                .withTargetUrl(url)
                .withMedia(new UMImage(activity, img_id))
                .setListenerList(new UMShareListener() {
                    @Override
                    public void onResult(final SHARE_MEDIA share_media) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(activity, chinese(share_media.toString()) + " 分享成功啦", Toast.LENGTH_SHORT).show();
                                if (listener != null) {
                                    listener.shareSuccess();
                                }
                            }
                        });
                    }

                    @Override
                    public void onError(final SHARE_MEDIA share_media, Throwable throwable) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(activity, chinese(share_media.toString()) + " 分享失败啦", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }

                    @Override
                    public void onCancel(final SHARE_MEDIA share_media) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(activity, chinese(share_media.toString()) + " 分享取消了", Toast.LENGTH_SHORT).show();
                            }
                        });

                    }
                }).open();
    }

    /**
     * Replaces the single listener used by both share methods.
     */
    public static void setShareSuccessListener(ShareSuccessListener lister){
        ShareUtils.listener = lister;
    }

    public interface ShareSuccessListener {
        void shareSuccess();
    }

    /**
     * Maps the enum name of each of the four platforms to its display label; any other name
     * returns "".
     */
    private static String chinese(String media) {
        String s = "";
        switch (media) {
            case "WEIXIN":
                s = "微信";
                break;
            case "WEIXIN_CIRCLE":
                s = "朋友圈";
                break;
            case "SINA":
                s = "新浪";
                break;
            case "QZONE":
                s = "QQ空间";
                break;
        }
        return s;
    }

}
