/*
 * Chain link for external storage write access, requested under code 1001 and recorded as index 0.
 * A grant, or a permission already held, moves control to the next link. A denial opens the
 * settings dialog with the storage message. Unlike some other links, it calls nextPermission
 * without an end-of-chain check, so it requires a successor to be set.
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
 * Description: External Storage Permission (Write)
 */
public final class PermissionRequester extends PermissionBase {
    private PermissionRequester() {
        super(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public static PermissionRequester getInstance() {
        return InstanceHolder.instance;
    }

    @Override
    public final void requestPermission(final Activity activity) {
        int hasPermission = ContextCompat.checkSelfPermission(activity, permissionName);
        if (hasPermission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(
                    activity,
                    new String[]{permissionName},
                    1001
            );
            // Index 0 is also the field's default value, so PermissionChecker consults this
            // instance until another link records its own index.
            activePermission = 0;
            settingsState = 0;
        } else {
            // Already held: no prompt is shown, and the next link is asked directly.
            nextPermission.requestPermission(activity);
        }
    }

    @Override
    public final void onRequestPermissionsResult(final Activity activity, int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Results pass down the chain before this link looks at its own code 1001.
        nextPermission.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
        if (requestCode == 1001) {
            if (isGranted(grantResults)) {
                nextPermission.requestPermission(activity);
            } else if (grantResults.length > 0
                    && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                // The message key is the same one PermissionGroup uses for its denial dialog.
                showSettingsDialog(activity, ResourceLib.
                        getStringFormResouse("fyos_refuse_permission_of_external_storage"), new Callback() {
                    @Override
                    public void onConfirmed() {
                        // After confirming, the same permission is asked for again, which resets
                        // settingsState to 0.
                        requestPermission(activity);
                    }
                });
            }
        }
    }

    static final class InstanceHolder {
        private static PermissionRequester instance = new PermissionRequester();
    }

}
