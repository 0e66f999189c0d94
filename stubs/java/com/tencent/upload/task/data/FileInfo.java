// Stand-in for Tencent upload's FileInfo: the id and URL of an uploaded file.
package com.tencent.upload.task.data;

public class FileInfo {
    public String fileId;
    public String url;

    public FileInfo(String fileId, String url) {
        this.fileId = fileId;
        this.url = url;
    }
}
