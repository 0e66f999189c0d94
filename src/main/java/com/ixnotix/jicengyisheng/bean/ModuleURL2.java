/*
 * Home-module list reply: each entry gives a display name, module key, open type, link, icon
 * address and a minimum version code.
 */
package com.ixnotix.jicengyisheng.bean;

import java.util.List;

/**
 * 首页模块列表（COLUMN_API）
 */
public class ModuleURL2 {
    public int status_code;
    public List<Module> data;

    public static class Module {
        public String name;
        public String module_name;
        /** "native" 打开本地页面，其余打开网页 */
        public String type;
        public String url;
        public String image_url;
        /** 需要的最低 versionCode */
        public int android_version;
    }
}
