package com.melretec.ossdk.agent.login;

import android.app.Activity;

import com.melretec.ossdk.agent.account.EventReporter;
import com.melretec.ossdk.agent.listener.OSCheckLoginListener;
import com.melretec.ossdk.agent.model.LoginRequest;
import com.melretec.ossdk.agent.util.ErrorLogger;

/**
 * The answer to the token check of FoyoOSSDK.login: a passed check logs in as the quick login
 * does, a refused one calls the callback.
 */
public final class LoginCheckCallback implements OSCheckLoginListener {
    final LoginHelper loginHelper;
    final Activity activity;
    final LoginHelper.LoginCallback callback;

    public LoginCheckCallback(LoginHelper loginHelper, Activity activity, LoginHelper.LoginCallback callback) {
        this.loginHelper = loginHelper;
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public void checkSuccess(LoginRequest loginRequest) {
        ErrorLogger.loginOrUpgrade(activity);
        EventReporter.getInstance().reportStatistic("105", null, 0);
    }

    @Override
    public void checkFailed() {
        callback.onLoginFailed();
    }
}
