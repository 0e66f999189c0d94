/*
 * Holds a parsed list of video columns under data, each with an id and a name.
 */
package com.ixnotix.jicengyisheng.bean;

import java.util.List;

/**
 * 心脑视频的栏目（SHI_PING_LAN_MU）
 */
public class XinNaoPeiXunBean {
    public List<DataBean> data;

    public static class DataBean {
        public String _id;
        public String name;
    }
}
