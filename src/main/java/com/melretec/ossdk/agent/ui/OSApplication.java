/*
 * Sets up process-wide SDK services when the app starts. It stores the application as a static
 * context, reads the Facebook application id from manifest meta-data, and initializes Facebook app
 * events, the NoHttp client, the locale and the crash handler. The locale is resynced when the
 * base context is attached and on every configuration change.
 */
package com.melretec.ossdk.agent.ui;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.melretec.ossdk.agent.common.CrashHandler;
import com.melretec.ossdk.agent.util.CommonUtil;
import com.melretec.ossdk.agent.util.LanguageUtil;
import com.yanzhenjie.nohttp.InitializationConfig;
import com.yanzhenjie.nohttp.Logger;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.OkHttpNetworkExecutor;
import com.yanzhenjie.nohttp.cookie.DBCookieStore;

import javax.net.ssl.HttpsURLConnection;

public class OSApplication extends Application {
    /**
     * Assigned first in onCreate, so code run later in the process can reach the application
     * context through this static field.
     */
    public static Context sContext;

    @Override
    public void onCreate() {
        sContext = this;
        String appId = CommonUtil.getMetaData(getApplicationContext(), "com.facebook.sdk.ApplicationId");

        // NoHttp uses 15-second connect and read timeouts, a database-backed cookie store, the
        // OkHttp executor, the platform's default SSL socket factory and up to 3 retries.
        InitializationConfig config = InitializationConfig.newBuilder(this)
                .connectionTimeout(15000)
                .readTimeout(15000)
                .cookieStore(new DBCookieStore(this).setEnable(true))
                .networkExecutor(new OkHttpNetworkExecutor())
                .sslSocketFactory(HttpsURLConnection.getDefaultSSLSocketFactory())
                .retry(3)
                .build();

        FacebookSdk.setApplicationId(appId);
        AppEventsLogger.activateApp(this);
        NoHttp.initialize(config);
        Logger.setDebug(false);
        Logger.setTag("OSSDK");

        LanguageUtil.applyLocale();
        CrashHandler.getInstance().init(this);
        CrashHandler.getInstance().uploadExceptionToServer();

        super.onCreate();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        LanguageUtil.syncLocale();
    }

    /**
     * Configuration changes can include a new locale, so the locale is resynced, applied to
     * sContext and then reapplied.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LanguageUtil.syncLocale();
        LanguageUtil.withLocale(sContext, LanguageUtil.getLocale());
        LanguageUtil.applyLocale();
    }
}
