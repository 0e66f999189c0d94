/*
 * Contract-progress reply: a numeric status; the submit, doctor-confirm and audit times; and
 * household info with avatar, name, user id and an address split into province, city, region and
 * detail.
 */
package com.ixnotix.jicengyisheng.bean;

/**
 * 签约进度（GET_CONTRACT_PROGRESS）
 */
public class ContractProgressBean {
    public DataBean data;

    public static class DataBean {
        public int status;
        public String submit_time;
        public String doctor_confirm_time;
        public String audit_time;
        public FamilyInfo family_info;
    }

    public static class FamilyInfo {
        public String head_url;
        public String householder_name;
        public String householder_user_id;
        public String province;
        public String city;
        public String region;
        public String address;
    }
}
