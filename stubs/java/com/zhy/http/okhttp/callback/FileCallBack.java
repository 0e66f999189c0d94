// Stand-in for okhttputils' FileCallBack: writes the body to destDir/destFileName, reporting
// progress 0..1 on the main thread.
package com.zhy.http.okhttp.callback;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Response;

public abstract class FileCallBack extends Callback<File> {
    private final String destDir;
    private final String destFileName;

    public FileCallBack(String destDir, String destFileName) {
        this.destDir = destDir;
        this.destFileName = destFileName;
    }

    public void inProgress(float progress, long total, int id) {
    }

    @Override
    public File parseNetworkResponse(Response response, final int id) throws Exception {
        File dir = new File(destDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(dir, destFileName);
        final long total = response.body().contentLength();
        Handler main = new Handler(Looper.getMainLooper());
        byte[] buf = new byte[8192];
        long sum = 0;
        int lastPercent = -1;
        try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
                sum += n;
                final float progress = total > 0 ? sum * 1.0f / total : 0f;
                int percent = (int) (progress * 100);
                // Progress is posted only when the whole percent changes, while okhttputils'
                // FileCallBack posts it after every buffer read.
                if (percent != lastPercent) {
                    lastPercent = percent;
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            inProgress(progress, total, id);
                        }
                    });
                }
            }
        }
        if (total <= 0) {
            final long size = sum;
            main.post(new Runnable() {
                @Override
                public void run() {
                    inProgress(1f, size, id);
                }
            });
        }
        return file;
    }
}
