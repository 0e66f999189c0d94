/*
 * Profile reply for the current user: the account name and id at the top level, and a nested
 * profile with identity, sex, region, workplace and title. Qualification details sit one level
 * deeper in userinfo. Each of data, profile and userinfo is a separate object, so each level may
 * be null.
 */
package com.ixnotix.jicengyisheng.bean;

/**
 * 个人资料（user/me）：手机号、编号和资料
 */
public class MineInfo {
    public int status_code;
    public Data data;

    public static class Data {
        public String username;
        public String _id;
        public Profile profile;
    }

    public static class Profile {
        public String realname;
        public String identity;     // doctor, nurse, medics, patient
        public String sex;          // 0 男，1 女
        public String province;
        public String city;
        public String region;
        public String address;
        public String hospital;
        /**
         * unit_type sits next to three place fields, village, countryside and community, which the
         * class treats as independent strings.
         */
        public String unit_type;
        public String village;
        public String countryside;
        public String community;
        public String doctor_title;
        public UserInfo userinfo;
    }

    public static class UserInfo {
        public String card_id;
        public String qualification;
        public String school;
        public String title;
        public String title_year;
    }
}
