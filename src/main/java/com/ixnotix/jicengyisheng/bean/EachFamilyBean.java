/*
 * Members of one signed household, each with a name, a relation and an avatar address.
 */
package com.ixnotix.jicengyisheng.bean;

import java.util.List;

/**
 * 一个签约家庭的成员（SIGN_EACH_FAMILY）
 */
public class EachFamilyBean {
    public List<DataBean> data;

    public static class DataBean {
        public String name;
        public String relation;
        public String avatar;
    }
}
