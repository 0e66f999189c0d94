/*
 * Base activity that gives subclasses shared helpers: a lazily created HTTP client, toast
 * shortcuts, a modal progress dialog, and an error/loading panel toggled inside a no-data
 * container. onCreate builds a token query string for subclasses to append to request URLs, and
 * onResume/onPause report the activity to Umeng analytics. The panel helpers share the three view
 * fields set by initErrorAndLoading. That method must run after the layout holding those ids is
 * set, and before any show or hide call.
 */
package com.ixnotix.weijiguancha.base;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.ixnotix.jicengyisheng.R;
import com.ixnotix.jicengyisheng.utils.SPUtils;
import com.umeng.analytics.MobclickAgent;

public class BaseActivity extends FragmentActivity {

    protected HttpUtils httpUtils;
    protected TextView tv_error;
    private RelativeLayout rl_no_data;
    private LinearLayout ll_error;
    private Dialog dialog;
    /**
     * Holds "?token=" plus the stored token, read once in onCreate, so it starts a query string
     * that is appended to an endpoint URL.
     */
    protected String TOKEN;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TOKEN = "?token=" + SPUtils.getToken(this);
    }

    public interface OnErrorListener {
        void onClick();
    }

    protected void processData(HttpRequest.HttpMethod method, String url, RequestParams params,
                               RequestCallBack<Object> callBack) {
        // One client is created on the first request and reused by both send helpers; 10 * 1000 is
        // 10,000 ms, the client's timeout.
        if (httpUtils == null) {
            httpUtils = new HttpUtils(10 * 1000);
        }
        httpUtils.send(method, url, params, callBack);
    }

    protected void processString(HttpRequest.HttpMethod method, String url, RequestParams params, RequestCallBack<String> callBack) {
        if (httpUtils == null) {
            httpUtils = new HttpUtils(10 * 1000);
        }
        httpUtils.send(method, url, params, callBack);
    }

    protected void showToast(String str) {
        Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
    }

    protected void showToast1(String str) {
        Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
    }

    /**
     * 显示加载框
     */
    protected void showDialog() {
        // A new dialog replaces the field each time, so one still showing is dismissed first.
        if (dialog != null) {
            dialog.dismiss();
        }
        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = dialog.getWindow();
        // 0xffffff has a zero alpha byte, so the dialog window background is fully transparent and
        // only the spinner shows.
        window.setBackgroundDrawable(new ColorDrawable(0xffffff));
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(new ProgressBar(this));
        dialog.show();
    }

    /**
     * 隐藏加载框
     */
    protected void hideDialog() {
        // Requires an earlier showDialog, since dialog is assigned only there.
        dialog.dismiss();
    }

    /**
     * 初始化数据加载错误view
     */
    protected void initErrorAndLoading(final OnErrorListener listener) {
        ll_error = (LinearLayout) findViewById(R.id.ll_error);
        rl_no_data = (RelativeLayout) findViewById(R.id.rl_no_data);
        tv_error = (TextView) findViewById(R.id.tv_error);
        tv_error.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The no-data container stays visible, so hiding the error text and showing the
                // loading layout switches the panel to its loading state. The listener runs 1000
                // ms later on the Handler of the thread that handled the click.
                tv_error.setVisibility(View.GONE); // 刷新时就会显示loading
                ll_error.setVisibility(View.VISIBLE);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The listener is called without a null check, so a non-null one must be
                        // passed in.
                        listener.onClick();
                    }
                }, 1000);

            }
        });
    }

    /**
     * 显示错误界面
     */
    protected void showError() {
        rl_no_data.setVisibility(View.VISIBLE);
        tv_error.setVisibility(View.VISIBLE);
        ll_error.setVisibility(View.GONE);
    }

    /**
     * 显示加载界面
     */
    protected void showLoading() {
        rl_no_data.setVisibility(View.VISIBLE);
        tv_error.setVisibility(View.GONE);
        ll_error.setVisibility(View.VISIBLE);
    }

    /**
     * 隐藏错误和加载动画布局
     */
    protected void hideErrorAndLoading() {
        rl_no_data.setVisibility(View.GONE);
        tv_error.setVisibility(View.GONE);
        ll_error.setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }


}
