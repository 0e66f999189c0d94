/*
 * Fragment counterpart of the activity base. It gives subclasses the host activity as context, a
 * layout inflater, a Gson parser, an xUtils HTTP client and bitmap loader, a modal progress
 * dialog, and the same error/loading panel helpers. Everything is created in onCreate, so
 * subclasses may use these fields only after calling super.onCreate. The panel views are looked up
 * inside the view passed to initErrorAndLoading, which must be called before showError,
 * showLoading or hideErrorAndLoading.
 */
package com.ixnotix.weijiguancha.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.ixnotix.jicengyisheng.R;

public class BaseFragment extends Fragment {

    public Gson gson;
    public Activity mActivity ;
    public Context mContext;
    public LayoutInflater inflater;

    public HttpUtils httpUtils;
    public BitmapUtils bitmapUtils;
    protected TextView tv_error;
    private RelativeLayout rl_no_data;
    private LinearLayout ll_error;
    private Dialog dialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getActivity returns the attached host here, and mActivity and mContext both hold that
        // same object.
        mActivity = getActivity();
        mContext = getActivity();
        inflater = LayoutInflater.from(mActivity);

        // Unlike the activity base, this client is created eagerly, with a 10,000 ms timeout.
        httpUtils = new HttpUtils(10 * 1000);
        bitmapUtils = new BitmapUtils(getActivity());
        gson = new Gson();
    }

    /**
     * 显示加载框
     */
    protected void showDialog() {
        // hideDialog dismisses only the dialog stored by the most recent call.
        dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(0xffffff));
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(new ProgressBar(getActivity()));
        dialog.show();
    }

    /**
     * 隐藏加载框
     */
    protected void hideDialog() {
        dialog.dismiss();
    }

    /**
     * 刷新时回调
     */
    public interface OnErrorListener {
        void onClick();
    }

    /**
     * 初始化数据加载错误view
     */
    protected void initErrorAndLoading(View view, final OnErrorListener listener) {
        // Ids are resolved inside the given view rather than the activity, so pass the fragment's
        // root view that contains these layouts.
        ll_error = (LinearLayout) view.findViewById(R.id.ll_error);
        rl_no_data = (RelativeLayout) view.findViewById(R.id.rl_no_data);
        tv_error = (TextView) view.findViewById(R.id.tv_error);
        tv_error.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_error.setVisibility(View.GONE); // 刷新时就会显示loading
                ll_error.setVisibility(View.VISIBLE);
                // The refresh listener runs 1000 ms after the tap, while the loading layout is
                // showing.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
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
}
