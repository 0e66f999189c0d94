// Stand-in for xUtils 2's HttpUtils: hands HTTP to okhttp3 and delivers callbacks on the main
// thread. send() gives the body String as the result; download() writes to a file, resuming it.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class HttpUtils {
    private static final OkHttpClient SHARED = new OkHttpClient();
    private final OkHttpClient client;

    public HttpUtils() {
        client = SHARED;
    }

    public HttpUtils(int timeoutMs) {
        client = SHARED.newBuilder().connectTimeout(timeoutMs, TimeUnit.MILLISECONDS)
                .readTimeout(timeoutMs, TimeUnit.MILLISECONDS).build();
    }

    /** Nothing is cached, so there is nothing to expire. */
    public HttpUtils configDefaultHttpCacheExpiry(long expiry) {
        // The expiry argument is ignored here, while xUtils' HttpUtils keeps GET responses in a
        // memory cache for that many milliseconds.
        return this;
    }

    public <T> HttpHandler<T> send(HttpRequest.HttpMethod method, String url, RequestCallBack<T> callBack) {
        return send(method, url, null, callBack);
    }

    public <T> HttpHandler<T> send(HttpRequest.HttpMethod method, String url, RequestParams params,
                                   final RequestCallBack<T> callBack) {
        HttpUrl parsed = url == null ? null : HttpUrl.parse(url);
        if (parsed == null) {
            fail(callBack, null, new IOException("bad url: " + url));
            return new HttpHandler<T>(null);
        }
        Request.Builder request = new Request.Builder();
        FormBody.Builder form = new FormBody.Builder();
        HttpUrl.Builder query = parsed.newBuilder();
        if (params != null) {
            for (Map.Entry<String, String> h : params.getHeaders().entrySet()) {
                request.addHeader(h.getKey(), h.getValue());
            }
            for (Map.Entry<String, String> p : params.getBodyParams().entrySet()) {
                if (method == HttpRequest.HttpMethod.GET) {
                    query.addQueryParameter(p.getKey(), p.getValue());
                } else {
                    form.add(p.getKey(), p.getValue());
                }
            }
        }
        request.url(query.build());
        if (method == HttpRequest.HttpMethod.POST) {
            request.post(form.build());
        }
        Call call = client.newCall(request.build());
        // No start notice comes before the outcome, unlike xUtils, whose handler first calls
        // onStart on the callback.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                fail(callBack, c, e);
            }

            @Override
            @SuppressWarnings("unchecked")
            public void onResponse(Call c, Response response) {
                try {
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code() + " " + response.message());
                    }
                    final T result = (T) response.body().string();
                    post(c, () -> callBack.onSuccess(new ResponseInfo<T>(result)));
                } catch (IOException e) {
                    fail(callBack, c, e);
                } finally {
                    response.close();
                }
            }
        });
        return new HttpHandler<T>(call);
    }

    /** Downloads url to target; with autoResume an existing partial file is continued by a Range
     *  request. The file keeps the target name (autoRename is not acted on). callBack may be null. */
    public HttpHandler<File> download(String url, String target, boolean autoResume, boolean autoRename,
                                      final RequestCallBack<File> callBack) {
        HttpUrl parsed = url == null ? null : HttpUrl.parse(url);
        if (parsed == null || target == null) {
            fail(callBack, null, new IOException("bad url or target: " + url + " -> " + target));
            return new HttpHandler<File>(null);
        }
        final File file = new File(target);
        final long start = autoResume && file.isFile() ? file.length() : 0;
        Request.Builder request = new Request.Builder().url(parsed);
        if (start > 0) {
            request.header("Range", "bytes=" + start + "-");
        }
        Call call = client.newCall(request.build());
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                fail(callBack, c, e);
            }

            @Override
            public void onResponse(Call c, Response response) {
                try {
                    if (response.code() != 416) {
                        if (!response.isSuccessful()) {
                            throw new IOException("HTTP " + response.code() + " " + response.message());
                        }
                        write(c, response, file, start > 0 && response.code() == 206 ? start : 0, callBack);
                    }
                    post(c, () -> {
                        if (callBack != null) {
                            callBack.onSuccess(new ResponseInfo<File>(file));
                        }
                    });
                } catch (IOException e) {
                    fail(callBack, c, e);
                } finally {
                    response.close();
                }
            }
        });
        return new HttpHandler<File>(call);
    }

    private static void write(Call c, Response response, File file, long done,
                              final RequestCallBack<File> callBack) throws IOException {
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        long length = response.body().contentLength();
        final long total = length < 0 ? -1 : done + length;
        byte[] buf = new byte[8192];
        long lastReport = 0;
        try (InputStream in = response.body().byteStream();
             OutputStream out = new FileOutputStream(file, done > 0)) {
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
                done += n;
                long now = System.currentTimeMillis();
                if (callBack != null && (now - lastReport >= 200 || done == total)) {
                    lastReport = now;
                    final long current = done;
                    post(c, () -> callBack.onLoading(total, current, false));
                }
            }
        }
    }

    private static void fail(final RequestCallBack<?> callBack, final Call c, final IOException e) {
        if (callBack != null) {
            post(c, () -> callBack.onFailure(new HttpException(e.getMessage(), e), String.valueOf(e.getMessage())));
        }
    }

    /** Runs r on the main thread unless the call was cancelled meanwhile. */
    private static void post(final Call c, final Runnable r) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (c == null || !c.isCanceled()) {
                r.run();
            }
        });
    }
}
