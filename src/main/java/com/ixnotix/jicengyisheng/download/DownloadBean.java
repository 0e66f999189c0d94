package com.ixnotix.jicengyisheng.download;

/** One book download: the book's server id, its url and file name, bytes done (part) of total (mend), its task. */
public class DownloadBean {
    public String bookId;
    public String urlPath;
    public String fileName;
    public long part;
    public long mend;
    public DownloadTask task;

    public DownloadBean() {
    }

    public DownloadBean(String bookId, String urlPath, String fileName, long part, long mend, DownloadTask task) {
        this.bookId = bookId;
        this.urlPath = urlPath;
        this.fileName = fileName;
        this.part = part;
        this.mend = mend;
        this.task = task;
    }
}
