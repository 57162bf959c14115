/*
 * Turns a Facebook login into the SDK's own login. The singleton registers one callback with
 * LoginManager when it is built. A success becomes ServerApi.requestLogin with auth id 102 and
 * form-encoded credentials. A cancel goes to the login or the switch-account listener, chosen by
 * UiState.loginType, and an error goes to ErrorLogger. The activity field must be set before the
 * login starts, because the success path passes it on.
 */
package com.melretec.ossdk.agent.login;

import android.app.Activity;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.melretec.ossdk.agent.FoyoOSSDK;
import com.melretec.ossdk.agent.account.ServerApi;
import com.melretec.ossdk.agent.listener.OSLoginListener;
import com.melretec.ossdk.agent.listener.OSSwitchAccountListener;
import com.melretec.ossdk.agent.ui.UiState;
import com.melretec.ossdk.agent.util.ErrorLogger;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Facebook login. FoyoOSSDK.onActivityResult hands the result to callbackManager, which calls the
 * callback registered here: a login becomes a login request with auth_id 102.
 */
public final class FacebookLoginPlugin {

    /**
     * The holder builds the plugin only when instance is first read, and the JVM builds it only
     * once.
     */
    public static final class SingletonHolder {
        public static final FacebookLoginPlugin instance = new FacebookLoginPlugin();
    }

    /**
     * The game's activity, set by OS3LoginActivity before the login starts.
     */
    public Activity activity;
    /**
     * This must be the manager that FoyoOSSDK.onActivityResult passes results to, or the callback
     * below never fires.
     */
    public CallbackManager callbackManager;

    private FacebookLoginPlugin() {
        callbackManager = CallbackManager.Factory.create();
        // Registration happens in the private constructor, so the single instance registers
        // exactly one callback.
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                AccessToken accessToken = loginResult.getAccessToken();
                // If encoding fails, the empty string is sent as the credentials and the request
                // still goes out.
                String access = "";
                try {
                    // Form-encoded like the Google login, e.g. id=123&token=abc.
                    access = "id=" + URLEncoder.encode(accessToken.getUserId(), "UTF-8") + "&" +
                            "token=" + URLEncoder.encode(accessToken.getToken(), "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // This reads the activity field as it is now, so it must already be set or the
                // request gets null.
                ServerApi.getInstance().requestLogin(activity, "102", access);
            }

            /**
             * Goes to the login or the switch-account listener, as the chooser was opened.
             */
            @Override
            public void onCancel() {
                // 0 is a plain login; any other value counts as switch-account.
                if (UiState.loginType == 0) {
                    OSLoginListener loginListener = FoyoOSSDK.getInstance().getLoginListener();
                    if (loginListener != null) {
                        loginListener.osLoginCancel();
                    }
                } else {
                    OSSwitchAccountListener switchAccountListener = FoyoOSSDK.getInstance().getSwitchAccountListener();
                    if (switchAccountListener != null) {
                        switchAccountListener.osLoginCancel();
                    }
                }
            }

            @Override
            public void onError(FacebookException error) {
                // The error text goes to ErrorLogger rather than straight to either listener.
                ErrorLogger.notifyLoginFailure(error.toString());
            }
        });
    }
}
