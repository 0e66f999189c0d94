/*
 * Extends the shared base fragment with a token query suffix built in onCreate, helpers that start
 * activities from the host activity, and two ways to replace a fragment in the host's container,
 * with and without the back stack. It also restyles the error view into a network-error page and a
 * no-data page.
 */
package com.ixnotix.jicengyisheng.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import com.ixnotix.jicengyisheng.R;
import com.ixnotix.jicengyisheng.utils.SPUtils;

/**
 * 基层医生各 Fragment 的父类：跳转、换 Fragment 和无数据页面
 */
public class BaseFragment extends com.ixnotix.weijiguancha.base.BaseFragment {
    /**
     * A query-string suffix: "?token=" followed by the saved token. It is built once in onCreate
     * and is not rebuilt if the saved token changes later.
     */
    protected String TOKEN;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate so that the parent has set mContext before the token is read.
        TOKEN = "?token=" + SPUtils.getToken(mContext);
    }

    protected void readyGo(Class<?> clazz) {
        readyGo(clazz, null);
    }

    protected void readyGo(Class<?> clazz, Bundle bundle) {
        // Builds the intent from the host activity, so the fragment must be attached when this
        // runs.
        Intent intent = new Intent(getActivity(), clazz);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }

    protected void readyGoForResult(Class<?> clazz, int requestCode, Bundle bundle) {
        Intent intent = new Intent(getActivity(), clazz);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        // Calls the fragment's own startActivityForResult, so the result is delivered to this
        // fragment's onActivityResult.
        startActivityForResult(intent, requestCode);
    }

    /** 换成新的 Fragment，可以返回 */
    protected void skip2Fragment(int containerId, Fragment fragment) {
        getActivity().getSupportFragmentManager().beginTransaction().replace(containerId, fragment)
                .addToBackStack(null).commit();
    }

    /** 换成新的 Fragment，不入返回栈 */
    protected void skip2FragmentWithoutBS(int containerId, Fragment fragment) {
        getActivity().getSupportFragmentManager().beginTransaction().replace(containerId, fragment).commit();
    }

    @Override
    protected void showError() {
        super.showError();
        tv_error.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(mContext, R.drawable.duan), null, null);
        tv_error.setText("网络不好，点击重新加载");
    }

    protected void showNoData() {
        // showError runs first to show the error view; the icon and text are then replaced.
        showError();
        tv_error.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(mContext, R.drawable.ico_nodata), null, null);
        tv_error.setText("暂无数据");
    }
}
