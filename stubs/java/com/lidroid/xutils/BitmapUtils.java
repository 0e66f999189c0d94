// Stand-in for xUtils 2's BitmapUtils: hands image loading to Glide 3.7.0.
package com.lidroid.xutils;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

import java.io.File;

public class BitmapUtils {
    private final Context context;
    private int loadFailedImage;

    public BitmapUtils(Context context) {
        Context app = context.getApplicationContext();
        this.context = app != null ? app : context;
    }

    public BitmapUtils configDefaultLoadFailedImage(int resId) {
        loadFailedImage = resId;
        return this;
    }

    /** Shows an http(s) URL, a "file://" URI or a plain local path in the view. */
    public void display(ImageView view, String uri) {
        RequestManager glide = Glide.with(context);
        DrawableRequestBuilder<?> request;
        if (uri != null && uri.startsWith("file://")) {
            request = glide.load(new File(uri.substring("file://".length())));
        } else if (uri != null && uri.startsWith("/")) {
            request = glide.load(new File(uri));
        } else {
            request = glide.load(uri);
        }
        if (loadFailedImage != 0) {
            request = request.error(loadFailedImage);
        }
        request.into(view);
    }
}
