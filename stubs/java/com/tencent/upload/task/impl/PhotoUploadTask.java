// Stand-in for Tencent upload's PhotoUploadTask: a photo upload with its bucket and signature.
package com.tencent.upload.task.impl;

import com.tencent.upload.task.ITask;
import com.tencent.upload.task.IUploadTaskListener;

public class PhotoUploadTask extends ITask {
    private String bucket;
    private String auth;

    public PhotoUploadTask(String filePath, IUploadTaskListener listener) {
        super(filePath, listener);
    }

    public void setBucket(String bucket) {
        this.bucket = bucket;
    }

    public void setAuth(String auth) {
        this.auth = auth;
    }

    public String getBucket() {
        return bucket;
    }

    public String getAuth() {
        return auth;
    }
}
