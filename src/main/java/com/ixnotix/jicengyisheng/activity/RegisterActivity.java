/*
 * Starts a one-shot Baidu location request and shows RegisterVerifyFragment in the register
 * container. The first location callback fills the public province, city and district fields and
 * then stops the client. Province and city names are trimmed of administrative suffixes before
 * they are stored. The fields stay null until that callback arrives, so any code that reads them
 * through the activity must handle a missing value.
 */
package com.ixnotix.jicengyisheng.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.ixnotix.jicengyisheng.R;
import com.ixnotix.jicengyisheng.base.BaseActivity;
import com.ixnotix.jicengyisheng.fragment.RegisterVerifyFragment;
import com.ixnotix.jicengyisheng.utils.LogUtils;

/**
 * 注册
 */

public class RegisterActivity extends BaseActivity {
    /**
     * Public, and never assigned in this class.
     */
    public String phone;
    /**
     * Starts at 0, and nothing in this class changes it.
     */
    public int    isDoc           = 0;
    public String province;
    public String city;
    public String district;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        // Location is requested before the first fragment is shown, so the result can arrive while
        // the user is still on the verify step.
        initLocation();
        skip2FragmentWithoutBS(R.id.ll_register_container, new RegisterVerifyFragment());
    }

    private void initLocation() {
        LogUtils.i("bd123", "location");
        // 声明LocationClient类
        LocationClient mLocationClient = new LocationClient(getApplicationContext());
        // Asks for a high-accuracy fix with address, location description and POI data, all in
        // Baidu bd09ll coordinates.
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        // 设置定位模式：高精度
        option.setCoorType("bd09ll");
        // 设置返回经纬度坐标类型：百度经纬度坐标
        option.setIsNeedAddress(true);
        // 需要地址信息
        option.setOpenGps(true);
        // 使用gps
        option.setIsNeedLocationDescribe(true);
        // 需要位置语义化结果
        option.setIsNeedLocationPoiList(true);
        // 需要POI结果
        option.setIgnoreKillProcess(false);
        // stop的时候是否杀死定位进程
        option.SetIgnoreCacheException(false);
        option.setEnableSimulateGps(false);
        // 过滤GPS仿真结果

        mLocationClient.setLocOption(option);
        // The listener is attached after start(), and the callback below saves the region once a
        // result is delivered.
        mLocationClient.start();

        // 注册监听函数，定位成功后保存省市区并停止定位
        mLocationClient.registerLocationListener(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation bdLocation) {
                LogUtils.i("bd123", "location" + bdLocation.getProvince() + bdLocation.getCity() + bdLocation
                        .getDistrict());
                LogUtils.i("bd123", "location" + bdLocation.getProvince() + bdLocation.getCity() + bdLocation
                        .getDistrict());
                // Each replace removes every occurrence of that text, in the order listed. For
                // example, "新疆维吾尔自治区" loses "自治区" and then "维吾尔", leaving "新疆".
                if(bdLocation.getProvince()!=null){
                    province = bdLocation.getProvince();
                    province = province.replace("省","");
                    province = province.replace("市","");
                    province = province.replace("自治区", "");
                    province = province.replace("特别行政区", "");
                    province = province.replace("壮族", "");
                    province = province.replace("回族", "");
                    province = province.replace("维吾尔", "");
                }
                // Removes "市" from the city name, so "杭州市" becomes "杭州".
                if(bdLocation.getCity()!=null){
                    city = bdLocation.getCity();
                    city = city.replace("市","");
                }
                // The district is stored as delivered, with no trimming.
                if(bdLocation.getDistrict()!=null){
                    district = bdLocation.getDistrict();
                }
                LogUtils.i("bd123", "location" + province + city + district);
                // Stopping here makes this a single fix: later positions never overwrite the saved
                // region.
                mLocationClient.stop();
            }
        });
    }
}
