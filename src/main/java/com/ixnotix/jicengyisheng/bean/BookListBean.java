/*
 * One page of the book store: each entry has an id, name, author, publisher, EPUB address and two
 * cover sizes, and the shared Meta handles paging. Two booleans keep per-row page state next to
 * the reply data.
 */
package com.ixnotix.jicengyisheng.bean;

import java.util.List;

/**
 * 书城列表（EBOOK_LIST / EBOOK_SEARCH）
 */
public class BookListBean {
    public List<DataBean> data;
    public Meta meta;

    public static class DataBean {
        public String id;
        public String name;
        public String author;
        public String publisher;
        public String epub_url;
        public String cover_image_small;
        public String cover_image_large;
        /** 页面状态：显示“添加”遮罩、正在下载 */
        public boolean showAdd;
        public boolean showLoad;
    }
}
