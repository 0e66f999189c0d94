/*
 * Downloads a url into a file from a chosen byte on, on okhttp's background thread.
 * download(startPoint) sends a Range request and writes the body at that offset, while the
 * wrapping YellowResponseBody reports progress to the listener as bytes are read. pause() sets a
 * flag and cancels the call, and the failure that the cancel causes reaches stopped(). Each
 * download() replaces the kept call, so pause() cancels only the latest one.
 */
package com.ixnotix.jicengyisheng.download;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads url into destination in the background from a given byte on (Range), reporting through its
 * {@link YellowResponseBody.ProgressListener}; pause() cancels the transfer, which then reports pause().
 */
public class YellowProgressDownloader {
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private final String url;
    private final File destination;
    private final YellowResponseBody.ProgressListener listener;
    private Call call;
    /**
     * Volatile because pause() sets it on the caller's thread while stopped() reads it on okhttp's
     * thread.
     */
    private volatile boolean paused;

    public YellowProgressDownloader(String url, File destination, YellowResponseBody.ProgressListener listener) {
        this.url = url;
        this.destination = destination;
        this.listener = listener;
    }

    public void download(final long startPoint) {
        call = CLIENT.newCall(new Request.Builder().url(url).header("Range", "bytes=" + startPoint + "-").build());
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                stopped();
            }

            @Override
            public void onResponse(Call call, Response response) {
                // Wrapping the body makes each read in the loop below call listener.update with
                // the running count, and the last read reports done; try-with-resources closes
                // body and file even when a read fails.
                try (ResponseBody body = new YellowResponseBody(response.body(), listener);
                     RandomAccessFile out = new RandomAccessFile(destination, "rw")) {
                    listener.onPreExecute(body.contentLength());
                    // Seeking keeps the bytes already on disk: a resume from byte 5000 writes the
                    // new data from offset 5000 on.
                    out.seek(startPoint);
                    InputStream in = body.byteStream();
                    byte[] buf = new byte[4096];
                    int n;
                    while ((n = in.read(buf)) != -1) {
                        out.write(buf, 0, n);
                    }
                } catch (IOException e) {
                    stopped();
                }
            }
        });
    }

    public void pause() {
        paused = true;
        if (call != null) {
            call.cancel();
        }
    }

    /**
     * Both failure paths end here, and the paused flag decides whether the listener hears pause()
     * or error().
     */
    private void stopped() {
        if (paused) {
            listener.pause();
        } else {
            listener.error();
        }
    }
}
