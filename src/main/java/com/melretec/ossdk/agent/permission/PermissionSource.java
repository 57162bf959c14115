/*
 * Chain link for the phone state permission, requested under code 1000 and recorded as index 4.
 * When the permission is held or granted, control moves to the next link if there is one. A denial
 * brings up the settings dialog with the phone state message. Each incoming result goes down the
 * chain before this link tests whether the code is 1000.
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
 * Description: Phone status permission
 */
public final class PermissionSource extends PermissionBase {
    private PermissionSource() {
        super(Manifest.permission.READ_PHONE_STATE);
    }

    public static PermissionSource getInstance() {
        return InstanceHolder.instance;
    }

    @Override
    final void requestPermission(final Activity activity) {
        int hasPermission = ContextCompat.checkSelfPermission(activity, permissionName);
        if (hasPermission != PackageManager.PERMISSION_GRANTED) {
            // Here the index and the cleared mark are stored before the prompt is requested; both
            // are in place before the result callback can arrive.
            activePermission = 4;
            settingsState = 0;
            ActivityCompat.requestPermissions(activity, new String[]{permissionName},
                    1000);
        } else {
            // Already granted: no prompt is shown, and the chain continues, or stops if this is
            // the last link.
            if (!isChainEnd()) {
                nextPermission.requestPermission(activity);
            }
        }
    }

    @Override
    final void onRequestPermissionsResult(final Activity activity, int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Later links see the result first and act only on their own codes.
        if (!isChainEnd()) {
            nextPermission.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
        }
        if (requestCode == 1000) {
            if (isGranted(grantResults)) {
                if (!isChainEnd()) {
                    nextPermission.requestPermission(activity);
                }
            } else if (grantResults.length > 0
                    && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                // Only a non-empty array with a denial in its first entry shows the dialog.
                showSettingsDialog(activity, ResourceLib.getStringFormResouse("fyos_refuse_permission_of_phone_state"), new Callback() {
                    @Override
                    public void onConfirmed() {
                        // Confirming asks for phone state again and resets settingsState to 0.
                        requestPermission(activity);
                    }
                });
            }
        }
    }

    static final class InstanceHolder {
        private static PermissionSource instance = new PermissionSource();
    }
}
