/*
 * Maps a paged play-list response whose data list holds one article row per item, with no status
 * code or message.
 */
package com.ixnotix.weijiguancha.bean;

import java.util.List;

public class PlayArticleList {

    public DataEntity data;

    public static class DataEntity {

        /**
         * Same page fields as the keyword search result.
         */
        public int current_page;
        public int from;
        public int last_page;
        public String next_page_url;
        public int per_page;
        public String prev_page_url;
        public int to;
        public int total;
        public List<PlayList> data;

        /**
         * PlayList is a non-static inner class, so each instance is bound to an enclosing
         * DataEntity and cannot be created without one.
         */
        public class PlayList{

            public String article_id;
            public String category;
            public Object focus_img;
            public String title;
            public String duration;
            public String id;
            public String browse_count;
            public String author;
            public String server_file_id;
            public String keyword_id;
            public String url;
            public String summary;
            public String weight;
            public String status;
            public String creator_id;
            public String created_at;
            public String updated_at;
            public String thumbnail;
        }
    }

}
