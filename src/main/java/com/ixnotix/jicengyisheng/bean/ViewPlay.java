/*
 * Holds one parsed video detail under data: its url, title, thumbnail, duration, creation time and
 * view count.
 */
package com.ixnotix.jicengyisheng.bean;

/**
 * 心脑视频详情（XIN_NAO_CENTER）
 */
public class ViewPlay {
    public Data data;

    public static class Data {
        public String url;
        public String title;
        public String thumbnail;
        public String duration;
        public String created_at;
        public int view_count;
    }
}
