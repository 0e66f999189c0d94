/*
 * One page of credit records, each a date, reason and amount held as strings. The nested paging
 * type reads only total_pages.
 */
package com.ixnotix.jicengyisheng.bean;

import java.util.List;

/**
 * 积分记录的一页
 */
public class CreditBean {
    public List<DataBean> data;
    public Meta meta;

    public static class DataBean {
        public String short_date;
        public String reason;
        public String credit;
    }

    public static class Meta {
        public Pagination pagination;
    }

    public static class Pagination {
        public int total_pages;
    }
}
