/*
 * Older home-module reply in which each module is its own named field rather than a list entry.
 * Each field holds a module name and a URL, so a new module needs a new field here.
 */
package com.ixnotix.jicengyisheng.bean;

/**
 * 首页模块的旧格式：每个模块一个字段
 */
public class ModuleURL {
    public Data data;

    public static class Data {
        public Module module_guide;
        public Module module_news;
        public Module module_health;
        public Module module_train;
        public Module module_alleviation;
        public Module module_investigation;
        public Module module_triage;
        public Module module_drug;
        public Module module_ejournal;
        public Module module_11de1;
    }

    public static class Module {
        public String module_name;
        public String url;
    }
}
