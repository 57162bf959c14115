/*
 * Checks logout. With nobody logged in it still reports success. After a Google login it clears
 * the current user, hides the float icon and marks it not shown, so a later onResume keeps the
 * icon hidden, and it logs the Google sign-out under debug.
 */
package com.melretec.ossdk.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.melretec.ossdk.agent.util.AccountUtil;
import com.melretec.ossdk.agent.widget.FyosFloatView;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

/** Logout. */
public class LogoutTest extends LoginFlows {

    @Test
    public void logoutClearsTheUserSignsOutAndHidesTheFloatIcon() {
        startGame();
        // Debug logging must be on for the sign-out log line checked below.
        FoyoOSSDK.getInstance().setDebug(true);
        andWait(() -> FoyoOSSDK.getInstance().logout());
        assertEquals("logout success", lastReceived());

        click(chooser(), "dyna_tv_google_login");
        // answer delivers the sign-in result with these extras to the Google activity the SDK
        // started.
        andWait(() -> answer(Activity.RESULT_OK, "id", "g-1", "idToken", "g-token"));
        assertTrue(lastReceived(), lastReceived().startsWith("login success "));
        FyosFloatView floatView = FoyoOSSDK.getInstance().getFloatView();
        assertEquals(View.VISIBLE, floatView.floatView.getVisibility());

        andWait(() -> FoyoOSSDK.getInstance().logout());
        assertEquals("logout success", lastReceived());
        assertNull(AccountUtil.getCurrentUser());
        // The shown flag is what onResume reads, so clearing it keeps the icon hidden after resume
        // as well.
        assertFalse(floatView.shown);
        assertEquals(View.GONE, floatView.floatView.getVisibility());
        assertTrue(ShadowLog.getLogsForTag("OSSDK").stream().anyMatch(log -> log.msg.equals("google sign out complete")));
        FoyoOSSDK.getInstance().onResume(game);
        assertEquals(View.GONE, floatView.floatView.getVisibility());
    }
}
