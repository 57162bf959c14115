// Small replacement for the NoHttp library written for this project (not the library): set-up and request queues.
package com.yanzhenjie.nohttp;

import com.yanzhenjie.nohttp.rest.RequestQueue;

public final class NoHttp {
    private static InitializationConfig config;

    public static void initialize(InitializationConfig initConfig) {
        config = initConfig;
    }

    /** The config given to initialize (OSApplication always calls it first). */
    public static InitializationConfig getConfig() {
        return config;
    }

    public static RequestQueue newRequestQueue(int threadPoolSize) {
        return new RequestQueue(threadPoolSize);
    }
}
