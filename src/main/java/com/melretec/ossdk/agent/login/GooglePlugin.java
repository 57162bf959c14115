package com.melretec.ossdk.agent.login;

import android.app.Activity;
import android.net.Uri;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.melretec.ossdk.agent.FoyoOSSDK;
import com.melretec.ossdk.agent.util.Config;

/**
 * Google sign-in. The result comes back through FoyoOSSDK.onActivityResult with request code
 * 9002, which turns it into a login request with auth_id 101.
 */
public final class GooglePlugin {
    public static final int RC_SIGN_IN = 9002;

    public static final class GooglePluginHolder {
        public static final GooglePlugin instance = new GooglePlugin();
    }

    /**
     * The game's activity: the sign-in runs on it and the login request's dialog is shown on it.
     */
    public Activity activity;
    /**
     * Null until the init config has brought the Google client id.
     */
    public GoogleSignInClient signInClient;

    private GooglePlugin() {
    }

    /**
     * Builds the client from Config.googleClientId, asking for the id token and the email.
     */
    public void initSignInClient() {
        activity = FoyoOSSDK.getInstance().getActivity();
        GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(Config.googleClientId)
                .requestEmail()
                .build();
        signInClient = GoogleSignIn.getClient(activity, options);
    }

    public void signIn() {
        activity = FoyoOSSDK.getInstance().getActivity();
        activity.startActivityForResult(signInClient.getSignInIntent(), RC_SIGN_IN);
    }

    /**
     * The signed-in account as FoyoOSSDK.onActivityResult reads it.
     */
    public class GoogleUserInfo {
        public String displayName;
        public String email;
        public String familyName;
        public String givenName;
        public String id;
        public String idToken;
        public String serverAuthCode;
        public Uri photoUrl;
    }
}
