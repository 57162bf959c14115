/*
 * Listens for the end of the Google sign-out that FoyoOSSDK.logout starts. It logs a debug line
 * when the sign-out task completes, whether it succeeded or not.
 */
package com.melretec.ossdk.agent.login;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.melretec.ossdk.agent.util.Logger;

/**
 * Told when the Google sign-out that FoyoOSSDK.logout starts has finished.
 */
public final class GooglePluginSignOutListener implements OnCompleteListener<Void> {
    final GooglePlugin googlePlugin;

    public GooglePluginSignOutListener(GooglePlugin googlePlugin) {
        this.googlePlugin = googlePlugin;
    }

    @Override
    public void onComplete(Task<Void> task) {
        // The task's result is not read, so success and failure log the same line.
        Logger.logDebug("google sign out complete");
    }
}
