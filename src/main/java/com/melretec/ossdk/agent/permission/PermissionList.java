/*
 * Chain link for the camera permission, requested under code 1004 and recorded as index 3. If the
 * permission is already held or is granted in the prompt, the next link is asked, unless this link
 * ends the chain. A denial shows the shared settings dialog with a camera message. Results from
 * any request are passed down the chain before this link checks whether the code is its own.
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
 * Description:Camera permission
 */
public final class PermissionList extends PermissionBase {
    private PermissionList() {
        super(Manifest.permission.CAMERA);
    }

    public static PermissionList getInstance() {
        return InstanceHolder.instance;
    }

    @Override
    final void requestPermission(final Activity activity) {
        int hasPermission = ContextCompat.checkSelfPermission(activity, permissionName);
        if (hasPermission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(
                    activity,
                    new String[]{permissionName},
                    1004
            );
            // Clearing the settings mark and storing index 3 ties the next resume check to this
            // instance.
            settingsState = 0;
            activePermission = 3;
        } else {
            if (!isChainEnd()) {
                nextPermission.requestPermission(activity);
            }
        }
    }

    @Override
    final void onRequestPermissionsResult(final Activity activity, int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Every later link receives the result first; each one ignores codes that are not its own.
        if (!isChainEnd()) {
            nextPermission.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
        }
        if (requestCode == 1004) {
            if (isGranted(grantResults)) {
                if (!isChainEnd()) {
                    nextPermission.requestPermission(activity);
                }
            } else if (grantResults.length > 0
                    && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                // Reached only with a non-empty array whose first entry is a denial; an empty
                // array does nothing.
                showSettingsDialog(activity, ResourceLib.getStringFormResouse("fyos_refuse_permission_of_camera"), new Callback() {
                    @Override
                    public void onConfirmed() {
                        // The confirm path runs only while the system still allows the prompt, so
                        // calling requestPermission again shows it once more.
                        requestPermission(activity);
                    }
                });
            }
        }
    }

    static final class InstanceHolder {
        private static PermissionList instance = new PermissionList();
    }
}
