/*
 * Base class for tab pages. The constructor stores the context and builds the root view through
 * the subclass's initView, and getRootView returns that view; initData is left to the caller.
 * Subclasses must call initErrorAndLoading on their inflated layout before using any overlay
 * helper, because the four show/hide methods toggle the three views it looks up. Those methods
 * switch among a loading indicator (ll_error), a message with an icon (tv_error) and the container
 * holding both (rl_no_data).
 */
package com.ixnotix.jicengyisheng.pager;

import android.content.Context;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnotix.jicengyisheng.R;

/**
 * 所有tab页面父类
 */

public abstract class BasePager {
    public View view;
    public Context context;
    private LinearLayout ll_error;
    private RelativeLayout rl_no_data;
    private TextView tv_error;

    public BasePager(Context context) {
        this.context = context;
        // initView runs inside this constructor, before a subclass's own field initializers; a
        // subclass field that has an initializer and is assigned in initView would be reset right
        // after.
        this.view = initView();
    }

    public View getRootView() {
        return view;
    }

    public abstract View initView();//初始化view

    public abstract void initData();//初始化data

    protected void initErrorAndLoading(View view, final OnErrorListener listener) {
        //错误初始化
        ll_error = (LinearLayout) view.findViewById(R.id.ll_error);
        rl_no_data = (RelativeLayout) view.findViewById(R.id.rl_no_data);
        tv_error = (TextView) view.findViewById(R.id.tv_error);

        tv_error.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //1.隐藏错误页面
                tv_error.setVisibility(View.GONE);
                //2.展示加载页面
                ll_error.setVisibility(View.VISIBLE);
                // The no-argument Handler posts to the clicking thread's looper, so the retry runs
                // on the UI thread one second after the loading indicator appears.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        //3.重新请求数据
                        listener.onClick();
                    }
                }, 1000);
            }
        });
    }

    public interface OnErrorListener {
        void onClick();
    }

    /**
     * 展示错误页面
     */
    protected void showError() {
        rl_no_data.setVisibility(View.VISIBLE);
        tv_error.setVisibility(View.VISIBLE);
        tv_error.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(context, R.drawable.duan), null, null);
        tv_error.setText("网络不好，点击重新加载");
        ll_error.setVisibility(View.GONE);
    }

    /**
     * 显示没有数据页面
     */
    protected void showNoData() {
        rl_no_data.setVisibility(View.VISIBLE);
        tv_error.setVisibility(View.VISIBLE);
        tv_error.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(context, R.drawable.ico_nodata), null, null);
        tv_error.setText("暂无数据");
        ll_error.setVisibility(View.GONE);
    }

    /**
     * 显示加载
     */
    protected void showLoading() {
        rl_no_data.setVisibility(View.VISIBLE);
        // Loading keeps the container visible but swaps the message for the indicator; showError
        // and showNoData do the reverse and differ only in icon and text.
        tv_error.setVisibility(View.GONE);
        ll_error.setVisibility(View.VISIBLE);

    }

    /**
     * 隐藏加载和错误页面
     */
     protected void hideErrorAndLoading() {
        rl_no_data.setVisibility(View.GONE);
        tv_error.setVisibility(View.GONE);
        ll_error.setVisibility(View.GONE);
    }

}
