/*
 * Paged list of health-network apps: each has an id, icon address, name, type name and short
 * intro, with the shared Meta for paging.
 */
package com.ixnotix.jicengyisheng.bean;

import java.util.List;

/**
 * 基层卫生网络应用列表（GET_YELLOW_HOT_LIST）
 */
public class HeathNetWorkBean {
    public List<HeathNetWorkData> data;
    public Meta meta;

    public static class HeathNetWorkData {
        public String id;
        public String icon;
        public String name;
        public String type_name;
        public String intro;
    }
}
