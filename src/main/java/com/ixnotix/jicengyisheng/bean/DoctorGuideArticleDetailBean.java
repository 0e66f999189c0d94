/*
 * Article detail reply: title, author, date, view count and cover address alongside the body held
 * in content.
 */
package com.ixnotix.jicengyisheng.bean;

/**
 * 文章详情：正文是 HTML
 */
public class DoctorGuideArticleDetailBean {
    public Data data;

    public static class Data {
        public String content;
        public String title;
        public String author;
        public String date;
        public String view_count;
        public String cover_url;
    }
}
