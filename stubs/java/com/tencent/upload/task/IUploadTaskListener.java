// Stand-in for Tencent upload's IUploadTaskListener: told the progress and outcome of an upload.
package com.tencent.upload.task;

import com.tencent.upload.task.data.FileInfo;

public interface IUploadTaskListener {
    void onUploadProgress(long totalSize, long sendSize);

    void onUploadStateChange(ITask.TaskState state);

    void onUploadSucceed(FileInfo result);

    void onUploadFailed(int errorCode, String errorMsg);
}
