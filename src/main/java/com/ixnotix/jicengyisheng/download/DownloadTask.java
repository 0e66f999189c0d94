package com.ixnotix.jicengyisheng.download;

import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * A resumable download into the book folder (/sdcard/Jicengyisheng/): both calls block, so callers run them on
 * a worker thread. Setting isPause stops the transfer, which then reports pause(part); down() with that part
 * asks the server for the rest with a Range header.
 */
public class DownloadTask {
    public volatile boolean isPause;
    private static final OkHttpClient CLIENT = new OkHttpClient();

    private static File file(String fileName) {
        File dir = new File(Environment.getExternalStorageDirectory(), "Jicengyisheng");
        dir.mkdirs();
        return new File(dir, fileName);
    }

    /** The size of the file at url (0 when unknown); makes the book folder and fileName in it, if missing. */
    public long getSize(String url, String fileName) {
        try (Response response = CLIENT.newCall(new Request.Builder().url(url).build()).execute()) {
            new RandomAccessFile(file(fileName), "rw").close();
            return Math.max(0, response.body().contentLength());
        } catch (IOException e) {
            return 0;
        }
    }

    /** Downloads bean.urlPath from byte bean.part into bean.fileName, keeping bean.part and bean.mend current. */
    public void down(DownloadBean bean, DownloadCallBack callBack) {
        Request request = new Request.Builder().url(bean.urlPath).header("Range", "bytes=" + bean.part + "-").build();
        try (Response response = CLIENT.newCall(request).execute();
             RandomAccessFile out = new RandomAccessFile(file(bean.fileName), "rw")) {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code());
            }
            if (response.code() != 206) {
                bean.part = 0;
            }
            long length = response.body().contentLength();
            if (length >= 0) {
                bean.mend = bean.part + length;
            }
            out.seek(bean.part);
            InputStream in = response.body().byteStream();
            byte[] buf = new byte[4096];
            int n;
            while (!isPause && (n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
                bean.part += n;
                callBack.loading(bean.part, bean.mend);
            }
            if (isPause) {
                callBack.pause(bean.part);
            } else {
                out.setLength(bean.part);
                callBack.finish(bean.part);
            }
        } catch (IOException e) {
            callBack.pause(bean.part);
        }
    }
}
