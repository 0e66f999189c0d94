/*
 * Toolbox reply: a status code and a list of tools. Each tool has a link, module name,
 * description, image and rating data, all held as strings.
 */
package com.ixnotix.jicengyisheng.bean;

import java.util.List;

/**
 * 村医工具箱的工具列表
 */
public class IntelligentGuideBean {
    public int status_code;
    public List<DataBean> data;

    public static class DataBean {
        public String url;
        public String name;
        public String module_name;
        public String describe;
        public String image_url;
        /** 平均分, 如 "4.5" */
        public String score;
        /** 参与人次, 如 "12" */
        public String part_count;
        /** 自己的评分, 没评过为空 */
        public String user_score;
    }
}
