// Stand-in for okhttputils' common request builder: url, headers, tag and params.
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Request;

public abstract class OkHttpRequestBuilder<T extends OkHttpRequestBuilder<T>> {

    protected String url;
    protected Object tag;
    protected Map<String, String> headers = new LinkedHashMap<>();
    protected Map<String, String> params = new LinkedHashMap<>();

    @SuppressWarnings("unchecked")
    private T self() {
        return (T) this;
    }

    public T url(String url) {
        this.url = url;
        return self();
    }

    public T tag(Object tag) {
        this.tag = tag;
        return self();
    }

    public T headers(Map<String, String> headers) {
        if (headers != null) {
            // The given headers are merged into those already set, whereas okhttputils replaces
            // the whole header map with this one.
            this.headers.putAll(headers);
        }
        return self();
    }

    public T params(Map<String, String> params) {
        if (params != null) {
            // The given params are merged likewise, whereas okhttputils replaces the params map.
            this.params.putAll(params);
        }
        return self();
    }

    public T addParams(String key, String val) {
        params.put(key, val);
        return self();
    }

    public abstract RequestCall build();

    /** A request carrying the tag and the headers (those without a value are not sent). */
    protected Request.Builder newRequest() {
        Request.Builder builder = new Request.Builder().tag(tag);
        for (Map.Entry<String, String> e : headers.entrySet()) {
            if (e.getValue() != null) {
                builder.header(e.getKey(), e.getValue());
            }
        }
        return builder;
    }
}
