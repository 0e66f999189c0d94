/*
 * Holds the parsed detail of one network application under data and exposes it only through
 * getters. The fields are private, with no setters and no constructor, so values can only arrive
 * by reflection, as a JSON mapper does.
 */
package com.ixnotix.jicengyisheng.bean;

/**
 * 基层卫生网络应用详情（YELLOW_DETAIL）
 */
public class YellowDetail {
    private DataBean data;

    /**
     * Null until the holder has been filled, so check it before reading any field.
     */
    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        /** "app" 显示版本、下载信息 */
        private String type;
        private String type_name;
        private String intro;
        private String name;
        private String description;
        private String service;
        private String download_url;
        private String service_num;
        private String icon;

        public String getType() {
            return type;
        }

        public String getType_name() {
            return type_name;
        }

        public String getIntro() {
            return intro;
        }

        public String getName() {
            return name;
        }

        public String getDescription() {
            return description;
        }

        public String getService() {
            return service;
        }

        public String getDownload_url() {
            return download_url;
        }

        public String getService_num() {
            return service_num;
        }

        public String getIcon() {
            return icon;
        }
    }
}
