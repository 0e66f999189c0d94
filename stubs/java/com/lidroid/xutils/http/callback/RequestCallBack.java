// Stand-in for xUtils 2's RequestCallBack: the outcome of a request, on the main thread.
package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

public abstract class RequestCallBack<T> {

    public abstract void onSuccess(ResponseInfo<T> responseInfo);

    public abstract void onFailure(HttpException error, String msg);

    /** Download progress in bytes; total is -1 when the server does not say. */
    public void onLoading(long total, long current, boolean isUploading) {
    }
}
