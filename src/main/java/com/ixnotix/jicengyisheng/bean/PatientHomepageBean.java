/*
 * Patient home-page reply: the householder's avatar, name and address parts, plus member_list with
 * each member's relation, name and avatar.
 */
package com.ixnotix.jicengyisheng.bean;

import java.util.List;

/**
 * 患者主页（GET_PATIENT_INFO）
 */
public class PatientHomepageBean {
    public DataBean data;

    public static class DataBean {
        public String avatar;
        public String name;
        public String province;
        public String city;
        public String region;
        public String address;
        public List<MemberListBean> member_list;

        public static class MemberListBean {
            public String relation;
            public String name;
            public String avatar;
        }
    }
}
