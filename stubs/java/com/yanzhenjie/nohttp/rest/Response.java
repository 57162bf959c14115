// Small replacement for NoHttp's Response written for this project (not the library): parsed body and status code.
package com.yanzhenjie.nohttp.rest;

public final class Response<T> {
    private final T result;
    private final Headers headers;

    /** A network failure has a null result and status 0. */
    public Response(T result, int responseCode) {
        this.result = result;
        this.headers = new Headers(responseCode);
    }

    public T get() {
        return result;
    }

    public Headers getHeaders() {
        return headers;
    }

    public static final class Headers {
        private final int responseCode;

        Headers(int responseCode) {
            this.responseCode = responseCode;
        }

        public int getResponseCode() {
            return responseCode;
        }
    }
}
