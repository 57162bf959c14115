/*
 * Reports whether the user has just come back from the app settings page opened by a permission
 * dialog. It reads the shared activePermission index to pick the handler singleton that asked
 * last, then checks whether that handler's settingsState holds the 1000 mark.
 */
package com.melretec.ossdk.agent.permission;

import android.app.Activity;

import com.melretec.ossdk.agent.FoyoOSSDK;

/**
 * Description: Permission checker
 */
public final class PermissionChecker {
    public Activity activity;

    private PermissionChecker() {
        // The activity is captured only once, when the holder class first loads on getInstance.
        activity = FoyoOSSDK.getInstance().getActivity();
    }

    public static final class PermissionCheckerHolder {
        private static PermissionChecker instance = new PermissionChecker();

        public static PermissionChecker getInstance() {
            return instance;
        }
    }


    /**
     * Asked on resume: the chain runs again when the user comes back from the app settings.
     */
    public boolean shouldRequest() {
        return isReturnedFromSettings();
    }

    /**
     * Each index maps to a handler: 0 PermissionRequester, 1 PermissionGroup, 2 PermissionSet, 3
     * PermissionList, 4 PermissionSource. These match the values each requestPermission stores.
     * Example: the camera prompt is permanently denied and the user taps the settings button, so
     * activePermission is 3 and PermissionList.settingsState is 1000, and the result is true.
     * Before any request the index is 0 and that handler's state is 0, so the result is false.
     */
    public static boolean isReturnedFromSettings() {
        //PERMISSION_READ_PHONE_STATE
        if (PermissionSource.activePermission == 4) {
            return PermissionSource.getInstance().settingsState == 1000;
        }
        //PERMISSION_WRITE_EXTERNAL_STORAGE
        else if (PermissionSource.activePermission == 0) {
            return PermissionRequester.getInstance().settingsState == 1000;
        }
        //PERMISSION_READ_EXTERNAL_STORAGE
        else if (PermissionSource.activePermission == 1) {
            return PermissionGroup.getInstance().settingsState == 1000;
        }
        //PERMISSION_RECORD_AUDIO
        else if (PermissionSource.activePermission == 2) {
            return PermissionSet.getInstance().settingsState == 1000;
        }
        //PERMISSION_CAMREA
        else if (PermissionSource.activePermission == 3) {
            return PermissionList.getInstance().settingsState == 1000;
        }
        return false;
    }

}
