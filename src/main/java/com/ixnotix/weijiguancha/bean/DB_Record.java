/*
 * Mutable holder for one viewing-history row. It has the same fields as the favourite row, except
 * that play_date takes the place of collection_id. All fields start null and are filled through
 * the public fields or the setters.
 */
package com.ixnotix.weijiguancha.bean;

/**
 * A watched video: table DB_Record of MineInfo_DB, key id; play_date is yyyy-MM-dd.
 */
public class DB_Record {
    public String id;
    public String article_id;
    public String img_url;
    public String title;
    /** Duration. */
    public String time;
    /** Play count. */
    public String times;
    public String date;
    /**
     * Holds only the day, so two plays of the same video on one day carry the same value here.
     */
    public String play_date;
    public String video_url;

    public DB_Record() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getArticle_id() {
        return article_id;
    }

    public void setArticle_id(String article_id) {
        this.article_id = article_id;
    }

    public String getImg_url() {
        return img_url;
    }

    public void setImg_url(String img_url) {
        this.img_url = img_url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getTimes() {
        return times;
    }

    public void setTimes(String times) {
        this.times = times;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    /**
     * play_date has a setter but no getter; readers take the public field directly.
     */
    public void setPlay_date(String play_date) {
        this.play_date = play_date;
    }

    public String getVideo_url() {
        return video_url;
    }

    public void setVideo_url(String video_url) {
        this.video_url = video_url;
    }
}
