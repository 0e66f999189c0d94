/*
 * Version-check reply: under data, a numeric version, release notes and the package download
 * address.
 */
package com.ixnotix.jicengyisheng.bean;

/**
 * 版本检查（APP_UPDATE）
 */
public class APPInfo {
    public int status_code;
    public Data data;

    public static class Data {
        public int version;
        public String description;
        public String app_url;
    }
}
