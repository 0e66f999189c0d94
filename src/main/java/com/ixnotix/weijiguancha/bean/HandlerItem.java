/*
 * Pairs a download record with the xUtils HttpHandler running its transfer and a started flag.
 */
package com.ixnotix.weijiguancha.bean;

import com.lidroid.xutils.http.HttpHandler;

/**
 * 任务类
 *
 */
public class HandlerItem {
    public DB_Download db_Download ;
    public HttpHandler handler ;
    /**
     * A boxed Boolean that defaults to false; setIsStart can store null, so compare with equals or
     * check for null before unboxing.
     */
    public Boolean isStart = false;
    /**
     * No constructor or setter here sets it, so it stays 0 until it is assigned directly.
     */
    public int sizetemp ;

    public HandlerItem() {
    }

    public HandlerItem(DB_Download db_Download, HttpHandler handler,
                       Boolean isStart) {
        this.db_Download = db_Download;
        this.handler = handler;
        this.isStart = isStart;
    }

    public void setDb_Download(DB_Download db_Download) {
        this.db_Download = db_Download;
    }


    public void setHandler(HttpHandler handler) {
        this.handler = handler;
    }


    public void setIsStart(Boolean isStart) {
        this.isStart = isStart;
    }

    @Override
    public String toString() {
        return "HandlerItem [db_Download=" + db_Download + ", handler="
                + handler + ", isStart=" + isStart + ", sizetemp=" + sizetemp
                + "]";
    }


}
