/*
 * Column reply in which data maps a group key to that group's list of tabs, each with a display
 * name and a category.
 */
package com.ixnotix.jicengyisheng.bean;

import java.util.List;
import java.util.Map;

/**
 * 资讯栏目（NEWS_TAB?type=N）：data 里以栏目组（news_tab、area_tab、lianghui_tab）为键
 */
public class NewsTab {
    /**
     * A group key missing from the reply makes get return null, not an empty list.
     */
    public Map<String, List<Tab>> data;

    public static class Tab {
        public String name;
        /** 该栏目文章在 NEWS_LIST 的 category */
        public String category;
    }
}
