/*
 * Menu page of the video centre inside MyVideoCenterActivity. Three rows open the watched,
 * collection and download fragments in fl_my_video_center through skip2Fragment. The fourth row
 * clears the internal cache, refreshes the size label and shows a full-screen popup that closes
 * after 1.2 seconds. onResume resets the host's title and hides its right-hand view, so the header
 * is restored when this page comes back into view.
 */
package com.ixnotix.jicengyisheng.fragment;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnotix.jicengyisheng.R;
import com.ixnotix.jicengyisheng.activity.MyVideoCenterActivity;
import com.ixnotix.jicengyisheng.base.BaseFragment;
import com.ixnotix.weijiguancha.fragment.MyCollectionFragment;
import com.ixnotix.weijiguancha.fragment.MyLoadFragment;
import com.ixnotix.weijiguancha.fragment.MyRecordFragment;
import com.ixnotix.weijiguancha.utils.DataCleanManager;

public class MyVideoCenterFragment extends BaseFragment implements View.OnClickListener {
    private MyVideoCenterActivity ma;
    /**
     * Kept as a field because showPopupWindow uses the root view as the popup's anchor.
     */
    private View view;
    private TextView tv_video_center_clear;
    /**
     * Public and assigned only when the download row is tapped, so it is null until then and each
     * tap replaces it with a new instance.
     */
    public MyLoadFragment myLoadFragment;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_my_video_center, container, false);
        ma = (MyVideoCenterActivity) getActivity();
        initView(view);
        return view;
    }

    private void initView(View view) {

        //看过的视频
        RelativeLayout rl_video_center_saw = (RelativeLayout) view.findViewById(R.id.rl_video_center_saw);
        rl_video_center_saw.setOnClickListener(this);
        //收藏的视频
        RelativeLayout rl_video_center_star = (RelativeLayout) view.findViewById(R.id.rl_video_center_star);
        rl_video_center_star.setOnClickListener(this);
        //下载
        RelativeLayout rl_video_center_download = (RelativeLayout) view.findViewById(R.id.rl_video_center_download);
        rl_video_center_download.setOnClickListener(this);
        //清除缓存
        RelativeLayout rl_video_center_clear = (RelativeLayout) view.findViewById(R.id.rl_video_center_clear);
        rl_video_center_clear.setOnClickListener(this);
        tv_video_center_clear = (TextView) view.findViewById(R.id.tv_video_center_clear);
        // The label shows the current size of the app cache directory as formatted by
        // DataCleanManager.
        tv_video_center_clear.setText(DataCleanManager.getCacheSize(mContext.getCacheDir()));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.rl_video_center_saw:
                skip2Fragment(R.id.fl_my_video_center, new MyRecordFragment());
                break;
            case R.id.rl_video_center_star:
                skip2Fragment(R.id.fl_my_video_center, new MyCollectionFragment());
                break;
            case R.id.rl_video_center_download:
                myLoadFragment = new MyLoadFragment();
                skip2Fragment(R.id.fl_my_video_center,myLoadFragment);
                break;
            case R.id.rl_video_center_clear:
                DataCleanManager.cleanInternalCache(mContext);
                // The size is read again after clearing so the label matches the cache as it is
                // now.
                tv_video_center_clear.setText(DataCleanManager.getCacheSize(mContext.getCacheDir()));
                showPopupWindow();
                break;
        }
    }

    private void showPopupWindow() {
        View popView = View.inflate(getActivity(), R.layout.pop_clear,null);
        // MATCH_PARENT in both directions makes the popup cover the screen; with
        // setFocusable(true) it takes focus while shown.
        final PopupWindow popupWindow = new PopupWindow(popView,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
        popupWindow.showAtLocation(view, Gravity.CENTER,0,0);
        // The Handler is created on the thread that handles the click, and the popup is dismissed
        // 1200 ms later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                popupWindow.dismiss();
            }
        },1200);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Reset on every resume because the child fragments shown in the same container can change
        // the host's header.
        ma.setTitle("我的视频中心", "", null);
        ma.tv_right.setVisibility(View.GONE);
    }
}
