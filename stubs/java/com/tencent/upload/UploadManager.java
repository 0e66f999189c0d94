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

import java.io.File;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class UploadManager {
    public static final String BASE_PROPERTY = "tencent.upload.base";
    private static final OkHttpClient CLIENT = new OkHttpClient();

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
                final File file = new File(task.getFilePath());
                try (Response response = CLIENT.newCall(request((PhotoUploadTask) task, file)).execute()) {
                    JSONObject json = new JSONObject(response.body().string());
                    code = json.optInt("status_code", response.code());
                    message = json.optString("message");
                    if (code == 200) {
                        JSONObject data = json.getJSONObject("data");
                        final FileInfo info = new FileInfo(data.getString("fileid"), data.getString("url"));
                        final long size = file.length();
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

    private static Request request(PhotoUploadTask photo, File file) {
        MediaType type = MediaType.parse(file.getName().endsWith(".png") ? "image/png" : "image/jpeg");
        HttpUrl url = HttpUrl.get(System.getProperty(BASE_PROPERTY, "https://upload.example/") + "upload/photo")
                .newBuilder().addQueryParameter("bucket", String.valueOf(photo.getBucket())).build();
        return new Request.Builder().url(url).header("Authorization", String.valueOf(photo.getAuth()))
                .post(RequestBody.create(type, file)).build();
    }
}
