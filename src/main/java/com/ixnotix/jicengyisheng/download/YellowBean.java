package com.ixnotix.jicengyisheng.download;

import com.ixnotix.jicengyisheng.db.Yellow;

/** An app download of the health network as the app keeps it in memory: its row, whether it runs, its loader. */
public class YellowBean {
    public Yellow yellow;
    public boolean loading;
    public YellowProgressDownloader loader;
}
