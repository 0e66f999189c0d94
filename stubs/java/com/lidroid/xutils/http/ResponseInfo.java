// Stand-in for xUtils 2's ResponseInfo: carries the result (the body String, or the downloaded File).
package com.lidroid.xutils.http;

public class ResponseInfo<T> {
    public final T result;

    public ResponseInfo(T result) {
        this.result = result;
    }
}
