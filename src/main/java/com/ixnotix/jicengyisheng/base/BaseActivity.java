/*
 * Extends the shared base activity with a title bar set up by initTitle, helpers that start
 * activities with an optional Bundle, a fragment swap that skips the back stack, and two variants
 * of the error view. initTitle finds its three views by id, so it must run after the content view
 * that holds them is set. showNoData first calls showError and then replaces its icon and text, so
 * the no-data look depends on that order.
 */
package com.ixnotix.jicengyisheng.base;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ixnotix.jicengyisheng.R;

/**
 * 基层医生各页面的父类：标题栏、跳转、加载框和错误/无数据页面
 */
public class BaseActivity extends com.ixnotix.weijiguancha.base.BaseActivity {
    /**
     * Set in onCreate, so it is null before super.onCreate of a subclass returns.
     */
    protected Context mContext;
    protected TextView tv_base_title, tv_base_title_right;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
    }

    /**
     * The default left-button listener calls onBackPressed, so the left arrow acts like the system
     * Back key.
     */
    public void initTitle(String title, String right, View.OnClickListener rightListener) {
        initTitle(title, right, rightListener, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    public void initTitle(String title, String right, View.OnClickListener rightListener, View.OnClickListener leftListener) {
        tv_base_title = (TextView) findViewById(R.id.tv_base_title);
        tv_base_title_right = (TextView) findViewById(R.id.tv_base_title_right);
        findViewById(R.id.tv_base_title_left).setOnClickListener(leftListener);
        tv_base_title.setText(title);
        tv_base_title_right.setText(right);
        // The right-hand text is hidden when it is null or empty. For example, right "" gives
        // GONE, while right "保存" shows it.
        tv_base_title_right.setVisibility(TextUtils.isEmpty(right) ? View.GONE : View.VISIBLE);
        tv_base_title_right.setOnClickListener(rightListener);
    }

    @Override
    public void showDialog() {
        super.showDialog();
    }

    /**
     * The message is not used here; this shows the same dialog as showDialog().
     */
    public void showDialog(String message) {
        showDialog();
    }

    @Override
    public void hideDialog() {
        super.hideDialog();
    }

    /**
     * 显示没有数据页面
     */
    protected void showNoData() {
        showError();
        // tv_error comes from the parent class and is prepared by the showError call above.
        tv_error.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(this, R.drawable.ico_nodata), null, null);
        tv_error.setText("暂无数据");
    }

    @Override
    protected void showError() {
        super.showError();
        tv_error.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(this, R.drawable.duan), null, null);
        tv_error.setText("网络不好，点击重新加载");
    }

    protected void readyGo(Class<?> clazz) {
        readyGo(clazz, null);
    }

    /**
     * With a null bundle, the intent carries no extras.
     */
    protected void readyGo(Class<?> clazz, Bundle bundle) {
        Intent intent = new Intent(this, clazz);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }

    protected void readyGoForResult(Class<?> clazz, int requestCode) {
        readyGoForResult(clazz, requestCode, null);
    }

    protected void readyGoForResult(Class<?> clazz, int requestCode, Bundle bundle) {
        Intent intent = new Intent(this, clazz);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivityForResult(intent, requestCode);
    }

    /**
     * replace removes whatever is in the container. Because nothing is added to the back stack,
     * pressing Back does not bring the previous fragment back.
     */
    protected void skip2FragmentWithoutBS(int containerId, Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(containerId, fragment).commit();
    }
}
