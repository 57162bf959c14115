// Small replacement for NoHttp's Request written for this project (not the library): url, method, params, headers, priority.
package com.yanzhenjie.nohttp.rest;

import com.yanzhenjie.nohttp.Priority;
import com.yanzhenjie.nohttp.RequestMethod;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class Request<T> {
    private final String url;
    private final RequestMethod method;
    private final Map<String, String> params = new LinkedHashMap<>();
    private final Map<String, String> headers = new LinkedHashMap<>();
    private Priority priority = Priority.DEFAULT;

    public Request(String url, RequestMethod method) {
        this.url = url;
        this.method = method;
    }

    public String url() {
        return url;
    }

    public RequestMethod getRequestMethod() {
        return method;
    }

    /** A null value is left out. */
    public void add(String key, String value) {
        if (value != null) {
            params.put(key, value);
        }
    }

    public void add(Map<String, ?> values) {
        for (Map.Entry<String, ?> entry : values.entrySet()) {
            add(entry.getKey(), entry.getValue() == null ? null : String.valueOf(entry.getValue()));
        }
    }

    public Map<String, String> getParams() {
        return params;
    }

    /** A second header of the same name replaces the first. */
    public void addHeader(String key, String value) {
        headers.put(key, value);
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public void setPriority(Priority priority) {
        this.priority = priority;
    }

    public Priority getPriority() {
        return priority;
    }

    /** Nothing here cancels by sign. */
    public void setCancelSign(Object sign) {
    }

    public abstract T parseResponse(byte[] body);
}
