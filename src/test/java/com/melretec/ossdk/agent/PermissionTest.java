/*
 * Tests drive the SDK's runtime permission chain under Robolectric: `start` writes the game id
 * into the application metadata, starts the game, points the checker singleton at the game
 * activity and clears the group's next link. `requestPermission` then asks for one permission at a
 * time. `asked` checks each request the shadow activity recorded, and `answer` plays the person's
 * reply back through `onRequestPermissionsResult`. Denials raise an alert dialog that either opens
 * the app settings, asks again or exits the game, depending on whether the system would show a
 * rationale.
 */
package com.melretec.ossdk.agent;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Process;
import android.widget.TextView;

import com.melretec.ossdk.agent.permission.PermissionChecker;
import com.melretec.ossdk.agent.permission.PermissionGroup;
import com.melretec.ossdk.agent.util.Config;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

import java.security.Permission;

/** The permission chain and its denial dialog. */
public class PermissionTest extends SdkTestBase {
    /**
     * First two links of every chain, requested with codes 1001 and 1002 as the tests assert.
     */
    private static final String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    private static final String READ = Manifest.permission.READ_EXTERNAL_STORAGE;

    /** The game starts as in a new process: the checker takes the game's activity, the chain has no extra links. */
    private void start(int gameId) {
        // Set before `startGame`; the id decides how long the chain is, two links for 1001 and
        // five for 5002.
        RuntimeEnvironment.getApplication().getApplicationInfo().metaData.putInt(Config.GAME_ID_KEY, gameId);
        startGame();
        // Both objects are singletons, so these two lines stop an earlier test's activity or chain
        // link from leaking into this one.
        PermissionChecker.PermissionCheckerHolder.getInstance().activity = game;
        PermissionGroup.getInstance().setNextPermission(null);
    }

    private PermissionsRequest asked(int code, String permission) {
        // Each request must carry exactly one permission; the request object is returned so
        // callers can compare identity and tell a fresh request from the previous one.
        PermissionsRequest request = shadowOf(game).getLastRequestedPermission();
        assertEquals(code, request.requestCode);
        assertArrayEquals(new String[]{permission}, request.requestedPermissions);
        return request;
    }

    /** The person answers the system prompt; the system tells the game. */
    private void answer(int code, String permission, boolean grant) {
        // The grant is recorded in the shadow application before the callback, so any self-check
        // the SDK makes afterwards sees it; on denial nothing is granted and checks keep failing.
        if (grant) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
        }
        game.onRequestPermissionsResult(code, new String[]{permission},
                new int[]{grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        // Runs the work the callback posted, such as showing a dialog or sending the next request.
        idle();
    }

    private static AlertDialog dialog() {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // Fails if the newest dialog was already dismissed, so a stale dialog from an earlier step
        // cannot pass.
        assertTrue(dialog.isShowing());
        return dialog;
    }

    @Test
    public void chainAsksInTurnAndRunsAgainAfterTheAppSettings() {
        start(1001);
        FoyoOSSDK.getInstance().requestPermission();
        asked(1001, WRITE);
        answer(1001, WRITE, true);
        asked(1002, READ);
        // Denied for good: the dialog offers the app settings.
        answer(1002, READ, false);
        AlertDialog dialog = dialog();
        assertEquals(string("fyos_refuse_permission_of_external_storage"),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals(string("fyos_go_accredit"), dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent settings = shadowOf(game).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
        // The settings screen is opened for this app's own package through a "package:" URI.
        assertEquals("package:" + game.getPackageName(), settings.getData().toString());
        // Back from the settings, still not granted: the game resumes and the chain asks again.
        PermissionsRequest before = shadowOf(game).getLastRequestedPermission();
        FoyoOSSDK.getInstance().onResume(game);
        // Same code and permission as before, so `assertNotSame` is what proves a new request was
        // actually sent on resume.
        assertNotSame(before, asked(1002, READ));
        // Granted: for this game the chain ends here.
        PermissionsRequest last = shadowOf(game).getLastRequestedPermission();
        answer(1002, READ, true);
        // Identity is unchanged after the grant and after another resume, so nothing further was
        // requested.
        assertSame(last, shadowOf(game).getLastRequestedPermission());
        FoyoOSSDK.getInstance().onResume(game);
        assertSame(last, shadowOf(game).getLastRequestedPermission());
    }

    @Test
    public void game5002AsksForAudioCameraAndPhoneStateToo() {
        start(5002);
        FoyoOSSDK.getInstance().requestPermission();
        String[] chain = {WRITE, READ, Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA,
                Manifest.permission.READ_PHONE_STATE};
        // Codes run in chain order except the last link, phone state, which uses 1000.
        int[] codes = {1001, 1002, 1003, 1004, 1000};
        for (int i = 0; i < chain.length; i++) {
            asked(codes[i], chain[i]);
            answer(codes[i], chain[i], true);
        }
        assertEquals(1000, shadowOf(game).getLastRequestedPermission().requestCode);
    }

    @Test
    public void denialDialogTriesAgainOrExitsTheGame() {
        start(1001);
        // With a rationale allowed, the denial dialog offers to ask again instead of the settings.
        shadowOf(game.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE, true);
        FoyoOSSDK.getInstance().requestPermission();
        PermissionsRequest first = asked(1001, WRITE);
        answer(1001, WRITE, false);
        AlertDialog dialog = dialog();
        assertEquals(string("fyos_setting_again"), dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertNotSame(first, asked(1001, WRITE));

        answer(1001, WRITE, false);
        dialog = dialog();
        assertEquals(string("fyos_exit_game"), dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        // Swaps in a manager whose `checkExit` throws, turning `System.exit` into a catchable
        // exception; the empty `checkPermission` lets every other action, including restoring the
        // old manager, go through.
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            idle();
            // `fail` throws an `AssertionError`, not a `SecurityException`, so the catch below
            // cannot swallow it.
            fail("the game did not exit");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            // Restored in `finally` so later tests run without the throwing manager even when an
            // assertion fails.
            System.setSecurityManager(previous);
        }
        // These hold after the exception, so the activity was finished and the process killed
        // before the exit call was made.
        assertTrue(game.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
