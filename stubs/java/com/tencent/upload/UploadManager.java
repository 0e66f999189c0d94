// Stand-in for Tencent upload's UploadManager: a small working replacement that posts the photo to the upload
// server named by the setting tencent.upload.base (the server replacement sets it to itself).
package com.tencent.upload;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.upload.task.ITask;
import com.tencent.upload.task.IUploadTaskListener;
import com.tencent.upload.task.data.FileInfo;
import com.tencent.upload.task.impl.PhotoUploadTask;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;

public class UploadManager {
    public static final String BASE_PROPERTY = "tencent.upload.base";

    public UploadManager(Context context, String appId, Const.FileType fileType, String persistenceId) {
    }

    /**
     * Sends the file on a thread of its own as the body of POST upload/photo?bucket=..., with the task's signature as
     * Authorization. The listener hears on the main thread (the caller shows toasts from it): progress, then SUCCEED
     * and the file id and URL the server answers, or the failure.
     */
    public void upload(final ITask task) {
        final IUploadTaskListener listener = task.getListener();
        if (listener == null) {
            return;
        }
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                int code = -1;
                String message;
                try {
                    PhotoUploadTask photo = (PhotoUploadTask) task;
                    final File file = new File(task.getFilePath());
                    byte[] body = Files.readAllBytes(file.toPath());
                    URL url = new URL(System.getProperty(BASE_PROPERTY, "https://upload.example/") + "upload/photo?bucket="
                            + URLEncoder.encode(String.valueOf(photo.getBucket()), "UTF-8"));
                    HttpURLConnection c = (HttpURLConnection) url.openConnection();
                    c.setRequestMethod("POST");
                    c.setDoOutput(true);
                    c.setRequestProperty("Authorization", String.valueOf(photo.getAuth()));
                    c.setRequestProperty("Content-Type", file.getName().endsWith(".png") ? "image/png" : "image/jpeg");
                    OutputStream out = c.getOutputStream();
                    out.write(body);
                    out.close();
                    InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
                    ByteArrayOutputStream answer = new ByteArrayOutputStream();
                    byte[] buf = new byte[4096];
                    for (int n; in != null && (n = in.read(buf)) > 0; ) {
                        answer.write(buf, 0, n);
                    }
                    JSONObject json = new JSONObject(answer.toString("UTF-8"));
                    code = json.optInt("status_code", c.getResponseCode());
                    message = json.optString("message");
                    if (code == 200) {
                        JSONObject data = json.getJSONObject("data");
                        final FileInfo info = new FileInfo(data.getString("fileid"), data.getString("url"));
                        final long size = body.length;
                        main.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onUploadProgress(size, size);
                                listener.onUploadStateChange(ITask.TaskState.SUCCEED);
                                listener.onUploadSucceed(info);
                            }
                        });
                        return;
                    }
                } catch (Exception e) {
                    message = String.valueOf(e);
                }
                final int failCode = code;
                final String failMessage = message;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onUploadFailed(failCode, failMessage);
                    }
                });
            }
        }).start();
    }
}
