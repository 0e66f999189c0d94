/*
 * Shared paging block used by several list replies in this package.
 */
package com.ixnotix.jicengyisheng.bean;

/**
 * 分页列表的 meta：当前页和总页数
 */
public class Meta {
    public Pagination pagination;

    public static class Pagination {
        public int current_page;
        public int total_pages;
    }
}
