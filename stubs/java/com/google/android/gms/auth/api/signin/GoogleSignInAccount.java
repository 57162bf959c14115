// Stand-in for Google sign-in's account: not the real library; the values a sign-in screen returned (see GoogleSignIn).
package com.google.android.gms.auth.api.signin;

import android.content.Intent;
import android.net.Uri;

/**
 * Each getter reads its extra from the kept result Intent when called, so a missing extra gives
 * null.
 */
public class GoogleSignInAccount {
    private final Intent data;

    GoogleSignInAccount(Intent data) {
        this.data = data;
    }

    public String getId() {
        return data.getStringExtra("id");
    }

    public String getIdToken() {
        return data.getStringExtra("idToken");
    }

    public String getEmail() {
        return data.getStringExtra("email");
    }

    public String getDisplayName() {
        return data.getStringExtra("displayName");
    }

    public String getGivenName() {
        return data.getStringExtra("givenName");
    }

    public String getFamilyName() {
        return data.getStringExtra("familyName");
    }

    public String getServerAuthCode() {
        return data.getStringExtra("serverAuthCode");
    }

    public Uri getPhotoUrl() {
        String url = data.getStringExtra("photoUrl");
        return url == null ? null : Uri.parse(url);
    }
}
