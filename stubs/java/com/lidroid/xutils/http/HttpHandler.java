// Stand-in for xUtils 2's HttpHandler: a running request that can be cancelled; after cancel()
// no callback is delivered.
package com.lidroid.xutils.http;

import okhttp3.Call;

public class HttpHandler<T> {
    private final Call call;

    public HttpHandler(Call call) {
        this.call = call;
    }

    public void cancel() {
        if (call != null) {
            call.cancel();
        }
    }
}
