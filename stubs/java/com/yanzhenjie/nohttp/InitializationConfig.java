// Small replacement for NoHttp's InitializationConfig written for this project (not the library).
package com.yanzhenjie.nohttp;

import android.content.Context;

import com.yanzhenjie.nohttp.cookie.DBCookieStore;

import javax.net.ssl.SSLSocketFactory;

public final class InitializationConfig {
    final int connectionTimeout;
    final int readTimeout;
    final int retry;
    final DBCookieStore cookieStore;
    final OkHttpNetworkExecutor networkExecutor;
    final SSLSocketFactory sslSocketFactory;

    private InitializationConfig(Builder builder) {
        connectionTimeout = builder.connectionTimeout;
        readTimeout = builder.readTimeout;
        retry = builder.retry;
        cookieStore = builder.cookieStore;
        networkExecutor = builder.networkExecutor != null ? builder.networkExecutor : new OkHttpNetworkExecutor();
        sslSocketFactory = builder.sslSocketFactory;
    }

    public OkHttpNetworkExecutor getNetworkExecutor() {
        return networkExecutor;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private int connectionTimeout = 10000;
        private int readTimeout = 10000;
        private int retry;
        private DBCookieStore cookieStore;
        private OkHttpNetworkExecutor networkExecutor;
        private SSLSocketFactory sslSocketFactory;

        public Builder connectionTimeout(int timeout) {
            connectionTimeout = timeout;
            return this;
        }

        public Builder readTimeout(int timeout) {
            readTimeout = timeout;
            return this;
        }

        public Builder cookieStore(DBCookieStore store) {
            cookieStore = store;
            return this;
        }

        public Builder networkExecutor(OkHttpNetworkExecutor executor) {
            networkExecutor = executor;
            return this;
        }

        public Builder sslSocketFactory(SSLSocketFactory factory) {
            sslSocketFactory = factory;
            return this;
        }

        /** Times a failed request is tried again after its first attempt. */
        public Builder retry(int count) {
            retry = count;
            return this;
        }

        public InitializationConfig build() {
            return new InitializationConfig(this);
        }
    }
}
