/*
 * Shows the video-center screen: it sets the base header title, then places a new
 * MyVideoCenterFragment into fl_my_video_center, exposing the header views and setTitle so other
 * code can change the header later.
 */
package com.ixnotix.jicengyisheng.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.ixnotix.jicengyisheng.R;
import com.ixnotix.jicengyisheng.base.BaseActivity;
import com.ixnotix.jicengyisheng.fragment.MyVideoCenterFragment;

public class MyVideoCenterActivity extends BaseActivity{

    public MyVideoCenterFragment myVideoCenterFragment;
    public View layout_header;
    public TextView tv_title,tv_right;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_video_center);
        layout_header = findViewById(R.id.layout_header);

        initTitle("我的视频中心","",null);
        // Public aliases of the base title views, so outside code can change the title and
        // right-hand text directly.
        tv_title = tv_base_title;
        tv_right = tv_base_title_right;
        myVideoCenterFragment = new MyVideoCenterFragment();

        skip2FragmentWithoutBS(R.id.fl_my_video_center,myVideoCenterFragment);

    }

    public void setTitle(String title,String right,View.OnClickListener listener){
        initTitle(title,right,listener);
    }
}
