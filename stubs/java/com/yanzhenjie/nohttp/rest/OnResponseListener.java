// Small replacement for NoHttp's OnResponseListener written for this project (not the library); called on the main thread.
package com.yanzhenjie.nohttp.rest;

public interface OnResponseListener<T> {
    void onStart(int what);

    /** Any HTTP status comes here; see response.getHeaders().getResponseCode(). */
    void onSucceed(int what, Response<T> response);

    /** The network failed; response.get() is null. */
    void onFailed(int what, Response<T> response);

    void onFinish(int what);
}
