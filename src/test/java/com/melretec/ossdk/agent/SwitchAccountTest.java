/*
 * Checks switchAccount and where each login outcome is reported. switchAccount opens the chooser
 * with loginType 1, and each cancel, failure or success reaches the game prefixed "login" or
 * "switch", after the way the chooser was opened. The last test calls switchAccount before the
 * config has arrived and expects the chooser's Google, Facebook and guest buttons to be visible.
 */
package com.melretec.ossdk.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.melretec.ossdk.agent.ui.OS3LoginActivity;
import com.melretec.ossdk.agent.util.AccountUtil;

import org.junit.Test;


/** Switch account; and the routing of results by login type. */
public class SwitchAccountTest extends LoginFlows {

    @Test
    public void switchAccountOpensTheChooserAndAnswersTheSwitchListener() {
        startGame();
        // A guest logs in first, so a user exists whose id must differ from the one after the
        // switch.
        clickAndWait(chooser(), "dyna_tv_guest_login");
        String guest = AccountUtil.getCurrentUser().getUserId();

        FoyoOSSDK.getInstance().switchAccount(game);
        OS3LoginActivity chooser = openNext(game, OS3LoginActivity.class);
        assertEquals(1, chooser.getIntent().getIntExtra("loginType", -1));
        click(chooser, "dyna_tv_facebook_login");
        andWait(() -> answer(Activity.RESULT_OK, "access_token", "fb-token", "user_id", "fb-7"));
        // The Facebook token answer makes the SDK log in at the server with auth_id 102.
        assertEquals("102", server.last("user/sdk/v1/login").get("auth_id"));
        String player = AccountUtil.getCurrentUser().getUserId();
        assertFalse(guest.equals(player));
        assertTrue(lastReceived(), lastReceived().startsWith("switch success " + player + " Player"));
        // The switch is reported as "switch success"; the one "login success" is the guest's.
        assertEquals(1, answers().stream().filter(s -> s.startsWith("login success")).count());
    }

    @Test
    public void cancelFailureAndSuccessGoToTheListenerOfTheLoginType() {
        startGame();
        // Both modes run in one game: closing, cancelling Facebook, cancelling Google and logging
        // in as guest, four outcomes each.
        for (String mode : new String[]{"login", "switch"}) {
            andWait(() -> click(open(mode), "dyna_iv_close"));
            assertEquals(mode + " cancel", lastReceived());

            click(open(mode), "dyna_tv_facebook_login");
            andWait(() -> answer(Activity.RESULT_CANCELED));
            assertEquals(mode + " cancel", lastReceived());

            click(open(mode), "dyna_tv_google_login");
            andWait(() -> answer(Activity.RESULT_CANCELED));
            assertTrue(lastReceived(), lastReceived().startsWith(mode + " fail "));

            clickAndWait(open(mode), "dyna_tv_guest_login");
            assertTrue(lastReceived(), lastReceived().startsWith(mode + " success "));
        }
        // 2 modes × 4 outcomes = 8 answers, so no outcome is reported twice.
        assertEquals(8, answers().size());
    }

    @Test
    public void switchAccountBeforeTheConfigOffersTheDefaultLogins() {
        startGameWithoutConfig();
        FoyoOSSDK.getInstance().switchAccount(game);
        OS3LoginActivity chooser = openNext(game, OS3LoginActivity.class);
        for (String login : new String[]{"dyna_tv_google_login", "dyna_tv_facebook_login", "dyna_tv_guest_login"}) {
            assertEquals(login, View.VISIBLE, view(chooser, login).getVisibility());
        }
    }

    /** The chooser, opened by switchAccount or by login (nobody saved yet for a login). */
    private OS3LoginActivity open(String mode) {
        // Without a saved login, the login path opens the chooser directly.
        if (mode.equals("switch")) {
            FoyoOSSDK.getInstance().switchAccount(game);
            idle();
            return openNext(game, OS3LoginActivity.class);
        }
        return chooser();
    }
}
