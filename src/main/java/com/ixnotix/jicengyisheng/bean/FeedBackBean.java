/*
 * The user's suggestions, each with creation time, text, reply and a read flag for that reply.
 */
package com.ixnotix.jicengyisheng.bean;

import java.util.List;

/**
 * 我的建议列表（FEED_BACK）
 */
public class FeedBackBean {
    public List<DataBean> data;

    public static class DataBean {
        public String createdAt;
        public String text;
        public String reply;
        /** 回复已读（个人中心统计未读的回复） */
        public boolean is_read;
    }
}
