/*
 * Maps the keyword search response: a status code and message around a paged result whose data
 * list holds one article row per match.
 */
package com.ixnotix.weijiguancha.bean;

import java.util.List;

public class KeySearch {

    public DataEntity data;
    public int status_code;
    public String message;

    public static class DataEntity {

        /**
         * Page number, the item range from/to, and the URLs of the neighbouring pages.
         */
        public int current_page;
        public int from;
        public int last_page;
        public String next_page_url;
        public int per_page;
        public String prev_page_url;
        public int to;
        public int total;
        public List<DataEntity1> data;

        public static class DataEntity1 {

            public String id;
            public String keyword_id;
            public String server_file_id;
            public String title;
            public String summary;
            public String url;
            public String thumbnail;
            /**
             * Declared Object, so Gson maps whatever JSON value arrives without a fixed type.
             */
            public Object focus_img;
            public String category;
            public String author;
            public String duration;
            public String weight;
            public String browse_count;
            public String status;
            public String creator_id;
            public String created_at;
            public String updated_at;
            public String article_id;
        }
    }
}
