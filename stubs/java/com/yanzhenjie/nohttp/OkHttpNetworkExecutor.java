// Small replacement for NoHttp's OkHttpNetworkExecutor written for this project (not the library): sends a request with okhttp.
package com.yanzhenjie.nohttp;

import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

public final class OkHttpNetworkExecutor {
    private OkHttpClient client;

    private synchronized OkHttpClient client(InitializationConfig config) throws GeneralSecurityException {
        if (client == null) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder()
                    .connectTimeout(config.connectionTimeout, TimeUnit.MILLISECONDS)
                    .readTimeout(config.readTimeout, TimeUnit.MILLISECONDS);
            if (config.cookieStore != null) {
                builder.cookieJar(config.cookieStore);
            }
            if (config.sslSocketFactory != null) {
                // okhttp wants the trust manager beside the factory; the platform's default one goes with it.
                TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                trust.init((KeyStore) null);
                builder.sslSocketFactory(config.sslSocketFactory, (X509TrustManager) trust.getTrustManagers()[0]);
            }
            client = builder.build();
        }
        return client;
    }

    /**
     * Sends the request, trying again up to config's retry count when the network fails; any HTTP status
     * is an answer. Params go in the query for GET and in a form body for POST.
     */
    public <T> Response<T> execute(Request<T> request, InitializationConfig config) throws IOException, GeneralSecurityException {
        HttpUrl.Builder url = HttpUrl.get(request.url()).newBuilder();
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, String> param : request.getParams().entrySet()) {
            if (request.getRequestMethod() == RequestMethod.GET) {
                url.addQueryParameter(param.getKey(), param.getValue());
            } else {
                form.add(param.getKey(), param.getValue());
            }
        }
        okhttp3.Request.Builder call = new okhttp3.Request.Builder().url(url.build());
        for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
            call.header(header.getKey(), header.getValue());
        }
        if (request.getRequestMethod() == RequestMethod.POST) {
            call.post(form.build());
        }
        IOException failure = null;
        for (int attempt = 0; attempt <= config.retry; attempt++) {
            try (okhttp3.Response answer = client(config).newCall(call.build()).execute()) {
                Logger.d(request.getRequestMethod() + " " + request.url() + " -> " + answer.code());
                return new Response<T>(request.parseResponse(answer.body().bytes()), answer.code());
            } catch (IOException e) {
                Logger.d(request.url() + " attempt " + (attempt + 1) + " failed: " + e);
                failure = e;
            }
        }
        throw failure;
    }
}
