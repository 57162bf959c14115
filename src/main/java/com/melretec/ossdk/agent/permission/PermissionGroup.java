/*
 * Chain link for external storage read access, requested under code 1002. Once the permission is
 * held, it hands control to the next link. Every result is first pushed down the rest of the
 * chain. Only the link whose request code matches reacts, moving on after a grant or showing the
 * settings dialog after a denial.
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
 * Description: External Storage Permission (Read)
 */
public final class PermissionGroup extends PermissionBase {
    private PermissionGroup() {
        super(Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    public static PermissionGroup getInstance() {
        return InstanceHolder.instance;
    }

    @Override
    final void requestPermission(final Activity activity) {
        int hasPermission = ContextCompat.checkSelfPermission(activity, permissionName);
        if (hasPermission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(
                    activity,
                    new String[]{permissionName},
                    1002
            );
            // A new request clears any earlier settings mark and records index 1, so
            // PermissionChecker inspects this instance on resume.
            settingsState = 0;
            activePermission = 1;
        } else {
            // Already granted: go straight to the next link without a prompt; at the chain end
            // nothing further happens.
            if (!isChainEnd()) {
                nextPermission.requestPermission(activity);
            }
        }
    }

    @Override
    final void onRequestPermissionsResult(final Activity activity, int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Forwarding happens before the code check, so every later link sees each result, even one
        // this link owns.
        if (!isChainEnd()) {
            nextPermission.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
        }
        if (requestCode == 1002) {
            if (isGranted(grantResults)) {
                if (!isChainEnd()) {
                    nextPermission.requestPermission(activity);
                }
            } else if (grantResults.length > 0
                    && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                // An empty results array matches neither branch, so no dialog is shown and the
                // chain does not advance from here.
                showSettingsDialog(activity, ResourceLib.getStringFormResouse("fyos_refuse_permission_of_external_storage"), new Callback() {
                    @Override
                    public void onConfirmed() {
                        // Asking again re-enters requestPermission, which resets settingsState and
                        // may prompt once more.
                        requestPermission(activity);
                    }
                });
            }
        }
    }

    static final class InstanceHolder {
        private static PermissionGroup instance = new PermissionGroup();
    }
}
