/*
 * Favorites reply: a list of saved articles, each with thumbnail, title, duration, view count,
 * link and creation time, all held as strings.
 */
package com.ixnotix.jicengyisheng.bean;

import java.util.List;

/**
 * 微积管察的收藏列表（OBSERVATION_FAVORITES_LIST）
 */
public class CollectionList {
    public List<CollectionInfo> data;

    public static class CollectionInfo {
        public String article_id;
        public String thumbnail;
        public String title;
        public String duration;
        public String browse_count;
        public String url;
        public String created_at;
    }
}
