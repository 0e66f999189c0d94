// Stand-in for xUtils 2's RequestParams: form fields and headers of a request.
package com.lidroid.xutils.http;

import java.util.LinkedHashMap;
import java.util.Map;

public class RequestParams {
    private final Map<String, String> bodyParams = new LinkedHashMap<>();
    private final Map<String, String> headers = new LinkedHashMap<>();

    public void addBodyParameter(String name, String value) {
        bodyParams.put(name, value == null ? "" : value);
    }

    public void addHeader(String name, String value) {
        headers.put(name, value == null ? "" : value);
    }

    /** Read by HttpUtils. */
    public Map<String, String> getBodyParams() {
        return bodyParams;
    }

    /** Read by HttpUtils. */
    public Map<String, String> getHeaders() {
        return headers;
    }
}
