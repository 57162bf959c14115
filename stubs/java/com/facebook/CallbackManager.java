// Stand-in for the Facebook SDK's CallbackManager: not the real library; turns the login screen's result into a LoginResult.
//
// The login intent (LoginManager.logInWithReadPermissions, request code LoginManager.REQUEST_CODE) comes back
// through the game's onActivityResult. A login screen returns RESULT_OK with the String extras
// "access_token" and "user_id"; any other answer (no Intent, a missing extra, resultCode != RESULT_OK) is a cancel.
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

public class CallbackManager {
    private FacebookCallback<LoginResult> callback;

    public static final class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    public void setLoginCallback(FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != LoginManager.REQUEST_CODE || callback == null) {
            return false;
        }
        String token = data == null ? null : data.getStringExtra("access_token");
        String userId = data == null ? null : data.getStringExtra("user_id");
        if (resultCode != Activity.RESULT_OK || token == null || userId == null) {
            callback.onCancel();
        } else {
            callback.onSuccess(new LoginResult(new AccessToken(token, userId)));
        }
        return true;
    }
}
