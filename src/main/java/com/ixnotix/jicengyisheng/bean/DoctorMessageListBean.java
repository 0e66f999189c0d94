/*
 * One page of messages for the family doctor: text, sender name and avatar, a readable date and
 * the related contract id, with the shared Meta for paging.
 */
package com.ixnotix.jicengyisheng.bean;

import java.util.List;

/**
 * 家庭医生的消息列表（GET_MESSAGE_LIST）
 */
public class DoctorMessageListBean {
    public List<DataBean> data;
    public Meta meta;

    public static class DataBean {
        public String content;
        public String sender_name;
        public String sender_head_url;
        public String human_date;
        public String contract_id;
        /** 1 已申请，3 已确认，4 已签约 */
        public int status;
    }
}
