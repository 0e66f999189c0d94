package com.ixnotix.weijiguancha.bean;

/**
 * A video download: table DB_Download of the download service's database, key id; size and
 * totalsize are bytes.
 */
public class DB_Download {
    public String id;
    /** Local path of the thumbnail. */
    public String local_image;
    public String img_url;
    public String title;
    /** Duration. */
    public String time;
    /** Play count. */
    public String times;
    public boolean complete;
    public int size;
    public int totalsize;
    /** Local path of the video. */
    public String local;
    /** The video's URL. */
    public String url;
    public String date;

    public DB_Download() {
    }

    public DB_Download(String id, String local_image, String img_url, String title, String time, String times,
                       boolean complete, int size, int totalsize, String local, String url, String date) {
        this.id = id;
        this.local_image = local_image;
        this.img_url = img_url;
        this.title = title;
        this.time = time;
        this.times = times;
        this.complete = complete;
        this.size = size;
        this.totalsize = totalsize;
        this.local = local;
        this.url = url;
        this.date = date;
    }

    public int getSize() {
        return size;
    }

    public int getTotalsize() {
        return totalsize;
    }
}
