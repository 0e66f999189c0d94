// Stand-in for okhttputils' RequestCall: runs a built request on one shared okhttp3 client and
// delivers the callback on the main thread.
package com.zhy.http.okhttp.request;

import android.os.Handler;
import android.os.Looper;

import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class RequestCall {
    private static final OkHttpClient CLIENT = new OkHttpClient();

    private final Request request;
    private final Exception buildError;
    private Call call;
    private volatile boolean canceled;

    public RequestCall(Request request, Exception buildError) {
        this.request = request;
        this.buildError = buildError;
    }

    /**
     * Unlike okhttputils, this stub never calls the callback's onBefore or onAfter, and it passes
     * id 0 to onResponse and onError rather than the request's id.
     */
    public <T> void execute(final Callback<T> callback) {
        if (request == null) {
            fail(callback, null, buildError);
            return;
        }
        call = CLIENT.newCall(request);
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                fail(callback, c, e);
            }

            @Override
            public void onResponse(Call c, Response response) {
                try {
                    if (!response.isSuccessful()) {
                        throw new IOException("request failed, response code " + response.code());
                    }
                    final T result = callback.parseNetworkResponse(response, 0);
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (!canceled) {
                                callback.onResponse(result, 0);
                            }
                        }
                    });
                } catch (Exception e) {
                    fail(callback, c, e);
                } finally {
                    response.close();
                }
            }
        });
    }

    /** After cancel() no further onError/onResponse is delivered. */
    public void cancel() {
        // After cancel this stub drops any pending onError or onResponse, whereas okhttputils
        // still reports a cancelled call to onError.
        canceled = true;
        if (call != null) {
            call.cancel();
        }
    }

    private void fail(final Callback<?> callback, final Call c, final Exception e) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!canceled) {
                    callback.onError(c, e, 0);
                }
            }
        });
    }
}
