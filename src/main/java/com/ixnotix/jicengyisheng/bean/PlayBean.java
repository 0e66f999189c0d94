/*
 * Related-video reply for the player: data carries last_page for paging and a list of videos with
 * id, link, title, thumbnail, duration, two times and an int view count. Same fields as
 * ShiPingListBean.SmallData, but not Parcelable.
 */
package com.ixnotix.jicengyisheng.bean;

import java.util.List;

/**
 * 心脑视频播放页下面的相关视频（SHIPING_BOFANG）
 */
public class PlayBean {
    public PlayData data;

    public static class PlayData {
        public int last_page;
        public List<ListData> data;

        public static class ListData {
            public String _id;
            public String url;
            public String title;
            public String thumbnail;
            public String duration;
            public String created_at;
            public String updated_at;
            public int view_count;
        }
    }
}
