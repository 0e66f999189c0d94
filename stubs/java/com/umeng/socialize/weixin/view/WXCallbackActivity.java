// Stand-in for Umeng share's WXCallbackActivity: WeChat's return to the app after a share; tells the share's
// listeners that it succeeded and closes.
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

public class WXCallbackActivity extends Activity {
    public static final String EXTRA_PLATFORM = "share_media";
    /** The listeners of the WeChat share under way (ShareAction sets them). */
    public static UMShareListener[] pending;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UMShareListener[] targets = pending;
        pending = null;
        String platform = getIntent().getStringExtra(EXTRA_PLATFORM);
        if (targets != null && platform != null) {
            for (UMShareListener l : targets) {
                if (l != null) {
                    l.onResult(SHARE_MEDIA.valueOf(platform));
                }
            }
        }
        finish();
    }
}
