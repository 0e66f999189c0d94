package com.ixnotix.jicengyisheng.db;

/**
 * An app download of the health network (greenDAO entity, table YELLOW): its id, url, bytes done (point) of
 * total, whether it finished, the app's package and the file name in the download folder.
 */
public class Yellow {
    public Long id;
    public String myId;
    public String url;
    public long point;
    public long total;
    public boolean isFinish;
    public String packages;
    public String filename;
}
