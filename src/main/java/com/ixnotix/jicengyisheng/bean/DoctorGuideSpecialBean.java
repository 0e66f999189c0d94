/*
 * Guide article list page: each entry has an id, title, author, view count and cover address, and
 * the shared Meta handles paging.
 */
package com.ixnotix.jicengyisheng.bean;

import java.util.List;

/**
 * 指南文章列表（DOCTOR_GUIDE_SCREEN_TIME / DOCTOR_GUDIE_SCREEN_KEYWORD）
 */
public class DoctorGuideSpecialBean {
    public List<DataBean> data;
    public Meta meta;

    public static class DataBean {
        public String id;
        public String title;
        public String author;
        public String view_count;
        public String cover_url;
    }
}
