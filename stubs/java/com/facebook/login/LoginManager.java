// Stand-in for the Facebook SDK's LoginManager: not the real library; starts the login screen's intent for result.
//
// logInWithReadPermissions starts an Intent with action ACTION_LOGIN (extras "app_id", "permissions",
// "default_audience", "login_behavior") for result REQUEST_CODE; the answer is read by CallbackManager.onActivityResult.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookSdk;

import java.util.ArrayList;
import java.util.Collection;

public class LoginManager {
    public static final String ACTION_LOGIN = "com.facebook.LOGIN";
    public static final int REQUEST_CODE = 64206;

    private static final LoginManager INSTANCE = new LoginManager();

    private DefaultAudience defaultAudience = DefaultAudience.FRIENDS;
    private LoginBehavior loginBehavior = LoginBehavior.NATIVE_WITH_FALLBACK;

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public DefaultAudience getDefaultAudience() {
        return defaultAudience;
    }

    public void setDefaultAudience(DefaultAudience defaultAudience) {
        this.defaultAudience = defaultAudience;
    }

    public LoginBehavior getLoginBehavior() {
        return loginBehavior;
    }

    public void setLoginBehavior(LoginBehavior loginBehavior) {
        this.loginBehavior = loginBehavior;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbackManager.setLoginCallback(callback);
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent(ACTION_LOGIN)
                .putExtra("app_id", FacebookSdk.getApplicationId())
                .putStringArrayListExtra("permissions", new ArrayList<>(permissions))
                .putExtra("default_audience", defaultAudience.name())
                .putExtra("login_behavior", loginBehavior.name());
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    /** No session is kept here, so there is nothing to clear. */
    public void logOut() {
    }
}
