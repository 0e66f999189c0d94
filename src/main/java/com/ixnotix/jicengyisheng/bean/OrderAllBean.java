/*
 * Page of the user's contracts: a numeric status, a contract number, four timestamps, and
 * household info with family id, householder id, avatar, name and member count. The nested paging
 * type has current and total pages.
 */
package com.ixnotix.jicengyisheng.bean;

import java.util.List;

/**
 * 我的合约列表（SIGN_LIST）
 */
public class OrderAllBean {
    public List<OrderAllData> data;
    public Meta meta;

    public static class OrderAllData {
        public int status;
        /**
         * Held as a long, so numbers above 2147483647 still fit.
         */
        public long contract_num;
        public String audit_time;
        public String doctor_confirm_time;
        public String hospital_confirm_time;
        public String submit_time;
        public FamilyInfo family_info;
    }

    public static class FamilyInfo {
        public String family_id;
        public String householder_user_id;
        public String head_url;
        public String householder_name;
        public int member_count;
    }

    public static class Meta {
        public Pagination pagination;
    }

    public static class Pagination {
        public int current_page;
        public int total_pages;
    }
}
