/*
 * Holds one page of the service-plan list: each plan's number and content with the householder's
 * avatar and the patient's name, update time and mobile, plus pagination saying which page this is
 * of how many.
 */
package com.ixnotix.jicengyisheng.bean;

import java.util.List;

/**
 * 服务计划（SERVICE_PLAN）
 */
public class ServicePlanBean {
    public List<DataBean> data;
    public Meta meta;

    public static class DataBean {
        public String plan_num;
        public String content;
        public HouseholderInfo householder_info;
        public PatientInfo patient_info;
    }

    public static class HouseholderInfo {
        public String avatar;
    }

    public static class PatientInfo {
        public String name;
        public String updatedAt;
        public String mobile;
    }

    public static class Meta {
        public Pagination pagination;
    }

    public static class Pagination {
        public int current_page;
        public int total_pages;
    }
}
