/*
 * Base for a chain of handlers that each ask for one runtime permission. When a permission is
 * granted or already held, a subclass passes control to nextPermission, which is linked with
 * setNextPermission. When it is denied, the subclass calls showSettingsDialog. That dialog's
 * buttons either ask again, open the app's system settings page, or end the process.
 * activePermission is a single static field shared by every subclass, while each instance keeps
 * its own settingsState.
 */
package com.melretec.ossdk.agent.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Process;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.melretec.ossdk.agent.util.ResourceLib;

/**
 * Description: Base class of permission
 */
public abstract class PermissionBase {
    // index of the permission that was requested last
    protected static int activePermission;
    //1000: the app settings screen was opened from the dialog
    protected int settingsState = 0;
    /**
     * Null marks the end of the chain, which is what isChainEnd tests.
     */
    protected PermissionBase nextPermission;
    protected String permissionName;
    private AlertDialog dialog;
    private AlertDialog.Builder dialogBuilder;

    protected PermissionBase(final String permissionName) {
        this.permissionName = permissionName;
    }

    public final void setNextPermission(PermissionBase next) {
        nextPermission = next;
    }

    protected final boolean isChainEnd() {
        return nextPermission == null;
    }

    /**
     * Only the first result is read because each subclass asks for exactly one permission; an
     * empty array counts as not granted.
     */
    public static boolean isGranted(int[] grantResults) {
        return grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
    }

    abstract void requestPermission(Activity activity);

    abstract void onRequestPermissionsResult(Activity activity,
                                             int requestCode,
                                             @NonNull String[] permissions,
                                             @NonNull int[] grantResults);


    /**
     * The builder is created once per instance and then reused, so each call overwrites its
     * message, title and both button listeners before a new dialog is built from it.
     */
    final void showSettingsDialog(final Activity activity, String message, final Callback callback) {
        if (dialogBuilder == null) {
            dialogBuilder = new AlertDialog.Builder(activity);
        }

        dialogBuilder.setMessage(message);
        dialogBuilder.setTitle(ResourceLib.getStringFormResouse("fyos_setting_again"));
        // The rationale flag is read when the dialog is built. It is true after a plain denial, so
        // the positive button asks again through the callback. It is false once the system will no
        // longer show the prompt, so the button opens the app settings page instead.
        final boolean shouldShowRequestPermissionRationale = ActivityCompat.shouldShowRequestPermissionRationale(activity, permissionName);
        dialogBuilder.setPositiveButton(shouldShowRequestPermissionRationale ? ResourceLib.getStringFormResouse("fyos_setting_again") : ResourceLib.getStringFormResouse("fyos_go_accredit"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                if (shouldShowRequestPermissionRationale) {
                    if (callback != null) {
                        callback.onConfirmed();
                    }
                } else {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", activity.getApplicationContext().getPackageName(), null);
                    intent.setData(uri);
                    // Setting 1000 before leaving lets PermissionChecker.isReturnedFromSettings
                    // report true when the user comes back; 10001 is the request code sent along
                    // with the settings screen launch.
                    settingsState = 1000;
                    activity.startActivityForResult(intent, 10001);
                }
            }
        });

        dialogBuilder.setNegativeButton(ResourceLib.getStringFormResouse("fyos_exit_game"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The negative button ends the whole app: it finishes the activity, kills the
                // process and then exits the VM.
                dialog.dismiss();
                activity.finish();
                Process.killProcess(Process.myPid());
                System.exit(0);
            }
        });
        dialog = dialogBuilder.create();
        // Not cancelable, so a back press or an outside tap cannot close it; the user has to pick
        // one of the two buttons.
        dialog.setCancelable(false);

        if (dialog != null && !dialog.isShowing())
            dialog.show();
    }


    public interface Callback {
        void onConfirmed();
    }
}
