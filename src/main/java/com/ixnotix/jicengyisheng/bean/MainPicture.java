/*
 * Home carousel reply: each slide carries a title, an image address and both link fields, url and
 * article_id.
 */
package com.ixnotix.jicengyisheng.bean;

import java.util.List;

/**
 * 首页轮播图（MAIN_PIC）：有 url 打开网页，否则打开 article_id 的文章
 */
public class MainPicture {
    public List<DataBean> data;

    public static class DataBean {
        public String title;
        public String image_url;
        public String url;
        public String article_id;
    }
}
