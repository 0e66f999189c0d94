/*
 * Keeps the running application reachable through a static accessor and holds shared public state:
 * references to the home page, the personal center and two services, plus mutable lists of
 * download tasks. The static reference is set only in onCreate, so getApplication returns null if
 * it is called before the framework has created the application.
 */
package com.ixnotix.jicengyisheng.application;

import android.app.Application;

import com.ixnotix.jicengyisheng.activity.MainActivity;
import com.ixnotix.jicengyisheng.activity.PersonalCenterActivity;
import com.ixnotix.jicengyisheng.download.DownloadBean;
import com.ixnotix.jicengyisheng.download.YellowBean;
import com.ixnotix.jicengyisheng.service.AppUpdateService;
import com.ixnotix.weijiguancha.bean.HandlerItem;
import com.ixnotix.weijiguancha.service.LoadService;

import java.util.ArrayList;
import java.util.List;

/**
 * 全局：正在显示的首页和个人中心、两个服务，以及各处的下载任务
 */
public class PrimaryApplication extends Application {
    private static PrimaryApplication application;

    public MainActivity mainActivity;
    public PersonalCenterActivity personalCenterActivity;
    public AppUpdateService appUpdateService;
    public LoadService loadService;
    /** 基层卫生网络的应用下载 */
    public List<YellowBean> yellowBeanList = new ArrayList<>();
    /** 电子期刊的图书下载 */
    public List<DownloadBean> downloadBeanList = new ArrayList<>();
    /** 微积管察正在下载的视频及其编号 */
    public List<HandlerItem> handlerList = new ArrayList<>();
    public List<String> idList = new ArrayList<>();

    public static PrimaryApplication getApplication() {
        return application;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned after super.onCreate. The lists are field initializers, so they already exist
        // by this point.
        application = this;
    }
}
