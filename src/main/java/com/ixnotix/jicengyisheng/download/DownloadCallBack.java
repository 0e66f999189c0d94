package com.ixnotix.jicengyisheng.download;

/** What a {@link DownloadTask} reports, from its own thread: bytes so far of the total, done, or stopped. */
public interface DownloadCallBack {
    void loading(long part, long mend);

    void finish(long part);

    /** The transfer stopped (paused, or the connection failed) at byte part; down() resumes there. */
    void pause(long part);
}
