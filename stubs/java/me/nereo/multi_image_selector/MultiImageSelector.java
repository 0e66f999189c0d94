// Stand-in for multi_image_selector's MultiImageSelector: starts the stand-in picker activity.
package me.nereo.multi_image_selector;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class MultiImageSelector {

    public static MultiImageSelector create(Context context) {
        return new MultiImageSelector();
    }

    /** Accepted and ignored: the stand-in picker shows no camera. */
    public MultiImageSelector showCamera(boolean show) {
        return this;
    }

    /** The stand-in picker always returns exactly one path. */
    public MultiImageSelector single() {
        return this;
    }

    public void start(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, MultiImageSelectorActivity.class), requestCode);
    }
}
