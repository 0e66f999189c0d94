/*
 * Drug list page: each drug has a numeric drugId and a display name. The nested paging type reads
 * only total_pages.
 */
package com.ixnotix.jicengyisheng.bean;

import java.util.List;

/**
 * 临床用药的药品列表(分页)
 */
public class MedicineUsedBean {
    public List<DataBean> data;
    public Meta meta;

    public static class DataBean {
        public int drugId;
        public String showName;
    }

    public static class Meta {
        public Pagination pagination;
    }

    public static class Pagination {
        public int total_pages;
    }
}
