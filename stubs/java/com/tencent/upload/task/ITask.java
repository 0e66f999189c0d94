// Stand-in for Tencent upload's ITask: an upload task holding a local file path and its listener.
package com.tencent.upload.task;

public abstract class ITask {
    public enum TaskState {
        SUCCEED
    }

    private final String filePath;
    private final IUploadTaskListener listener;

    protected ITask(String filePath, IUploadTaskListener listener) {
        this.filePath = filePath;
        this.listener = listener;
    }

    public String getFilePath() {
        return filePath;
    }

    public IUploadTaskListener getListener() {
        return listener;
    }
}
