// Stand-in for Tencent upload's UploadManager: sends nothing; every upload succeeds with a file:// URL.
package com.tencent.upload;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.upload.task.ITask;
import com.tencent.upload.task.IUploadTaskListener;
import com.tencent.upload.task.data.FileInfo;

import java.io.File;

public class UploadManager {

    public UploadManager(Context context, String appId, Const.FileType fileType, String persistenceId) {
    }

    /**
     * On the main thread (the caller shows toasts from the callbacks): full progress, state
     * SUCCEED, then onUploadSucceed with fileId = the file name and url = "file://" + path.
     */
    public void upload(final ITask task) {
        final IUploadTaskListener listener = task.getListener();
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                File file = new File(task.getFilePath());
                listener.onUploadProgress(file.length(), file.length());
                listener.onUploadStateChange(ITask.TaskState.SUCCEED);
                listener.onUploadSucceed(new FileInfo(file.getName(), "file://" + task.getFilePath()));
            }
        });
    }
}
