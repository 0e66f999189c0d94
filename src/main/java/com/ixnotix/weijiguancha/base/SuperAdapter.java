package com.ixnotix.weijiguancha.base;

import android.content.Context;

import java.util.List;

/**
 * List adapter base of the video column: the app's SuperAdapter (context, list); subclasses write
 * getView.
 */
public abstract class SuperAdapter<T> extends com.ixnotix.jicengyisheng.base.SuperAdapter<T> {

    public SuperAdapter(List<T> list) {
        super(list);
    }

    public SuperAdapter(Context context, List<T> list) {
        super(context, list);
    }
}
