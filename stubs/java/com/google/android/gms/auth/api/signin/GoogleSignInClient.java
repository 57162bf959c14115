// Stand-in for Google sign-in's client: not the real library; makes the sign-in intent and signs out.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

public class GoogleSignInClient {
    /** Action of the sign-in screen's intent; its extras carry the options. */
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

    private final GoogleSignInOptions options;

    GoogleSignInClient(GoogleSignInOptions options) {
        this.options = options;
    }

    public Intent getSignInIntent() {
        return new Intent(ACTION_SIGN_IN)
                .putExtra("serverClientId", options.serverClientId)
                .putExtra("requestEmail", options.requestEmail);
    }

    /** No session is kept here, so signing out has nothing to undo and finishes at once. */
    public Task<Void> signOut() {
        return new Task<>(null, null);
    }
}
