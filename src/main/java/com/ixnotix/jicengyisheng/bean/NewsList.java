/*
 * One page of articles: id, title, author, cover with width and height, praise count and two state
 * flags. The nested paging type reads only total_pages.
 */
package com.ixnotix.jicengyisheng.bean;

import java.util.List;

/**
 * 文章列表的一页（照片墙是 category 4）
 */
public class NewsList {
    public List<DataBean> data;
    public Meta meta;

    public static class DataBean {
        public String id;
        public String title;
        public String author;
        public String cover_url;
        /**
         * Width and height are strings, not ints, and must be parsed before any size math. For
         * example, "600" and "400" give a 3:2 ratio.
         */
        public String cover_width;
        public String cover_height;
        public String praise_count;
        public String is_favorite;  // "1" 已收藏，"0" 未收藏，空则功能未开放
        public String is_prise;     // "1" 已点赞，"0" 未点赞，空则功能未开放
    }

    public static class Meta {
        public Pagination pagination;
    }

    public static class Pagination {
        public int total_pages;
    }
}
