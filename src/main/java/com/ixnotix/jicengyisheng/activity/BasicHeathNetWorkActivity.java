/*
 * Gets one Baidu location fix and only then builds a pager of health-network pages, so every page
 * opens with the device's coordinates. onCreate starts the location client. The listener stores
 * latitude and longitude, stops the client and calls initView, which attaches MyPagerAdapter. That
 * adapter passes each fragment its position plus the stored coordinates as arguments. The page
 * count comes from a string-array resource.
 */
package com.ixnotix.jicengyisheng.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.ixnotix.jicengyisheng.R;
import com.ixnotix.jicengyisheng.base.BaseActivity;
import com.ixnotix.jicengyisheng.fragment.HeathNetWorkFragment;
import com.ixnotix.jicengyisheng.pager.HeathNetWorkPager;
import com.ixnotix.jicengyisheng.utils.LogUtils;

public class BasicHeathNetWorkActivity extends BaseActivity {

    private Context mContext;
    private LocationClient mLocationClient;
    /**
     * Latitude and longitude stay 0.0 until the listener fires; getItem reads them when it builds
     * each fragment.
     */
    private double latitude;
    private double longitude;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_heath_network);
        mContext = this;
        // The pager is not set up here. initView runs only from the location callback, so the
        // screen has no pages until a fix arrives.
        initLocation();

    }

    private void initView() {
        initTitle("基层卫生网络应用项目", null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // The pager's adapter is created only after the coordinates are stored, so no fragment is
        // built with the 0.0 defaults.
        HeathNetWorkPager fl_order_content = (HeathNetWorkPager) findViewById(R.id.fl_order_content);
        fl_order_content.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));
    }

    private void initLocation() {
        //声明LocationClient类
        mLocationClient = new LocationClient(getApplicationContext());
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
//设置定位模式为高精度
        option.setCoorType("bd09ll");
//bd09ll：百度经纬度坐标
        option.setIsNeedAddress(true);
//需要地址信息
        option.setOpenGps(true);
//使用gps
        option.setIsNeedLocationDescribe(true);
//需要位置语义化结果
        option.setIsNeedLocationPoiList(true);
//需要POI结果
        option.setIgnoreKillProcess(false);
        option.SetIgnoreCacheException(false);
        option.setEnableSimulateGps(false);
        mLocationClient.setLocOption(option);
        //启动定位
        mLocationClient.start();
        mLocationClient.registerLocationListener(bdLocationListener);

    }

    private BDLocationListener bdLocationListener = new BDLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            LogUtils.i("tagw", bdLocation.getLongitude() + "ddd" + bdLocation.getLatitude());
            LogUtils.i("tagw","location");
            // The coordinates must be stored before initView below, because getItem copies them
            // into each fragment's arguments.
            latitude = bdLocation.getLatitude();
            longitude = bdLocation.getLongitude();
            LogUtils.i("tagrr", latitude +"ccc");
            // The client is stopped after the first fix, so later fixes do not rebuild the pager a
            // second time.
            mLocationClient.stop();
            //定位成功后再加载页面
            initView();
        }

    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //注销定位监听
        mLocationClient.unRegisterLocationListener(bdLocationListener);
        mLocationClient.stop();
    }

    class MyPagerAdapter extends FragmentPagerAdapter {

        private final String[] titles;

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
            // Only the length of this title array is used; it sets how many pages the pager shows.
            titles = getResources().getStringArray(R.array.heath_net_work_title);
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls getItem only when it has no fragment for that position
            // yet. The coordinates a page gets are the ones stored when that page was first
            // created.
            HeathNetWorkFragment heathNetWorkFragment = new HeathNetWorkFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("position", position);
            bundle.putDouble("longitude", longitude);
            bundle.putDouble("latitude", latitude);
            LogUtils.i("tagrr", latitude +"ddd");

            heathNetWorkFragment.setArguments(bundle);
            return heathNetWorkFragment;
        }

        @Override
        public int getCount() {
            return titles.length;
        }
    }
}
