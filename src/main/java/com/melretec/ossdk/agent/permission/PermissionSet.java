/*
 * Chain link for the audio recording permission, requested under code 1003 and stored as index 2.
 * Like PermissionRequester, it always calls nextPermission without an end check, so it cannot be
 * the last link. Each result is first forwarded along the chain. This link then reacts only to
 * code 1003, advancing on a grant or showing the settings dialog on a denial.
 */
package com.melretec.ossdk.agent.permission;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.melretec.ossdk.agent.util.ResourceLib;

/**
 * Description: Recording permission
 */
public final class PermissionSet extends PermissionBase {
    private PermissionSet() {
        super(Manifest.permission.RECORD_AUDIO);
    }

    public static PermissionSet getInstance() {
        return InstanceHolder.instance;
    }

    @Override
    final void requestPermission(final Activity activity) {
        int hasPermission = ContextCompat.checkSelfPermission(activity, permissionName);
        if (hasPermission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(
                    activity,
                    new String[]{permissionName},
                    1003
            );
            // Both fields are set once the prompt is requested; the actual answer arrives later
            // through onRequestPermissionsResult.
            settingsState = 0;
            activePermission = 2;
        } else {
            // Already held: skip the prompt and continue to the next link.
            nextPermission.requestPermission(activity);
        }
    }

    @Override
    final void onRequestPermissionsResult(final Activity activity, int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Forwarding first means each later link gets to check its own request code.
        nextPermission.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
        if (requestCode == 1003) {
            if (isGranted(grantResults)) {
                nextPermission.requestPermission(activity);
            } else if (grantResults.length > 0
                    && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                // An empty results array takes neither branch, so the chain stays here without a
                // dialog.
                showSettingsDialog(activity, ResourceLib.getStringFormResouse("fyos_refuse_permission_of_record_audio"), new Callback() {
                    @Override
                    public void onConfirmed() {
                        // Confirming re-runs this link's request, which clears the settings mark.
                        requestPermission(activity);
                    }
                });
            }
        }
    }

    static final class InstanceHolder {
        private static PermissionSet instance = new PermissionSet();
    }
}
