/*
 * onCreate opens Download_DB, registers the service on the application object, and queues each
 * unfinished download into the application's shared idList and handlerList. startLoad and stopLoad
 * find an item by id in that shared list. startLoad runs an HttpUtils download whose callback
 * tracks sizes in memory; on success it saves the row and drops the item from both lists, and on
 * failure it saves the row again. Every save goes through saveOrUpdate and only logs database
 * errors.
 */
package com.ixnotix.weijiguancha.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.ixnotix.jicengyisheng.application.PrimaryApplication;
import com.ixnotix.weijiguancha.bean.DB_Download;
import com.ixnotix.weijiguancha.bean.HandlerItem;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.util.List;

/**
 * 视频下载服务：保存下载表，按编号开始、暂停下载；启动时把未下完的视频放回下载列表
 */
public class LoadService extends Service {
    /**
     * Null until onCreate runs, so startLoad, stopLoad and save are only usable after the service
     * has been created.
     */
    public DbUtils db;

    @Override
    public void onCreate() {
        super.onCreate();
        PrimaryApplication app = PrimaryApplication.getApplication();
        // Other code reaches startLoad and stopLoad through this field; onBind returns null, so
        // there is no binder to use instead.
        app.loadService = this;
        DbUtils.DaoConfig config = new DbUtils.DaoConfig(this);
        config.setDbName("Download_DB");
        db = DbUtils.create(config);
        try {
            db.createTableIfNotExist(DB_Download.class);
            // Only rows with complete false are restored. The idList check keeps an id that is
            // already queued from being added a second time.
            List<DB_Download> list = db.findAll(Selector.from(DB_Download.class).where("complete", "=", false));
            for (DB_Download d : list) {
                if (!app.idList.contains(d.id)) {
                    app.idList.add(d.id);
                    // The item is only queued here; nothing downloads until startLoad is called
                    // for its id.
                    app.handlerList.add(new HandlerItem(d, null, false));
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void startLoad(String id) {
        final HandlerItem item = find(id);
        // Unknown ids and items that are already running are ignored, so a repeated tap does not
        // start a second request for the same file.
        if (item == null || item.isStart) {
            return;
        }
        item.isStart = true;
        // The returned handler is kept on the item so that stopLoad can cancel this request.
        item.handler = new HttpUtils().download(item.db_Download.url, item.db_Download.local, true, false, new RequestCallBack<File>() {
            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                // Progress is kept in memory only and reaches the database on success, failure or
                // stop. The int casts keep just the low 32 bits, so byte counts above
                // Integer.MAX_VALUE do not fit.
                item.db_Download.totalsize = (int) total;
                item.db_Download.size = (int) current;
            }

            @Override
            public void onSuccess(ResponseInfo<File> responseInfo) {
                item.isStart = false;
                item.db_Download.complete = true;
                save(item);
                // Once removed from both shared lists, a finished download can no longer be found,
                // so start and stop calls for its id do nothing.
                PrimaryApplication.getApplication().handlerList.remove(item);
                PrimaryApplication.getApplication().idList.remove(item.db_Download.id);
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // The item stays in the shared lists, so startLoad can try it again.
                item.isStart = false;
                save(item);
            }
        });
    }

    public void stopLoad(String id) {
        HandlerItem item = find(id);
        // Items without a request handle are left as they are.
        if (item != null && item.handler != null) {
            item.handler.cancel();
            item.isStart = false;
            save(item);
        }
    }

    /**
     * Linear search of the shared list by db_Download.id; it returns the first match, or null when
     * there is none.
     */
    private HandlerItem find(String id) {
        for (HandlerItem item : PrimaryApplication.getApplication().handlerList) {
            if (item.db_Download.id.equals(id)) {
                return item;
            }
        }
        return null;
    }

    private void save(HandlerItem item) {
        try {
            // saveOrUpdate writes the row by its id, inserting it if it is not there yet.
            db.saveOrUpdate(item.db_Download);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }
}
