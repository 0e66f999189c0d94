/*
 * Saved good-doctor application: sex, name, phone, region, organization and a text body. The two
 * images, avatar and image, each come as an address plus its own id field.
 */
package com.ixnotix.jicengyisheng.bean;

/**
 * 好医生报名：已保存的报名资料（GOOD_DOCTOR_HUODONG_CHECKED），没有时 data 为空
 */
public class DoctorApplyBean {
    public DataBean data;

    public static class DataBean {
        public String _id;
        public String user_id;
        public String sex;
        public String name;
        public String phone;
        public String province;
        public String city;
        public String region;
        public String organization;
        public String content;
        public String avatar;
        public String avatar_id;
        public String image;
        public String image_id;
    }
}
