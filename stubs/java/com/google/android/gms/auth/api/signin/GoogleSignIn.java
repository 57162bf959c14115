// Stand-in for Google sign-in: not the real library; reads the account from the sign-in screen's result extras.
//
// The sign-in intent (GoogleSignInClient.getSignInIntent) comes back through the game's onActivityResult.
// A sign-in screen returns the account as String extras of the result Intent:
//   "id", "idToken", "email", "displayName", "givenName", "familyName", "serverAuthCode", "photoUrl".
// A null Intent or one without "id" means no account: an ApiException with status 12501 (cancelled).
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public final class GoogleSignIn {
    public static final int SIGN_IN_CANCELLED = 12501;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null || data.getStringExtra("id") == null) {
            return new Task<>(null, new ApiException(SIGN_IN_CANCELLED));
        }
        return new Task<>(new GoogleSignInAccount(data), null);
    }
}
