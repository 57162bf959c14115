/*
 * Checks which screen login opens, based on what is saved on the device. Login is refused while
 * the config is missing. A saved email account with a remembered password gets the quick-login
 * screen, while the same account without one gets the chooser. A saved guest's token is checked at
 * user/sdk/v1/cklogin, and the login goes through only if the token is still valid. A check the
 * server does not answer falls back to the chooser.
 */
package com.melretec.ossdk.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.melretec.ossdk.agent.account.ApiUrls;
import com.melretec.ossdk.agent.ui.OS3LoginActivity;
import com.melretec.ossdk.agent.ui.OSQuickLoginActivity;

import org.junit.Test;

/** Login entry, by what is saved. */
public class LoginEntryTest extends LoginFlows {

    @Test
    public void refusedBeforeTheConfigArrives() {
        // The config is refused and the init-error screen is opened, so the later login call has
        // no config to work with.
        startGameWithoutConfig();
        FoyoOSSDK.getInstance().login(game);
        idle();
        assertEquals("login fail Failed to initialize the interface，please  wait a later", lastReceived());
    }

    @Test
    public void savedVipUserWithRememberedPasswordGetsQuickLoginOthersTheChooser() throws Exception {
        serverAccount("ann@example.com", "secret123");
        startGame();
        // Remembering the password is what makes the next login open quick login instead of the
        // chooser.
        emailLogin(chooser(), "ann@example.com", "secret123", true);
        assertTrue(lastReceived(), lastReceived().startsWith("login success "));
        FoyoOSSDK.getInstance().logout();
        FoyoOSSDK.getInstance().login(game);
        idle();
        OSQuickLoginActivity quick = openNext(game, OSQuickLoginActivity.class);

        // The same account without a remembered password: the chooser again.
        click(quick, "rela_other_login");
        emailLogin(openNext(quick, OS3LoginActivity.class), "ann@example.com", "secret123", false);
        FoyoOSSDK.getInstance().logout();
        // chooser opens the next started activity as the chooser, so this checks that login no
        // longer offers quick login.
        chooser();
    }

    @Test
    public void savedOtherUserIsTokenCheckedThenLoggedInOrSentToTheChooser() throws Exception {
        startGame();
        clickAndWait(chooser(), "dyna_tv_guest_login");
        // A success message reads "login success <uid> ...", so the third word is the user id.
        String uid = lastReceived().split(" ")[2];
        FoyoOSSDK.getInstance().logout();

        // For a saved guest, login checks the token and succeeds without starting any activity.
        andWait(() -> FoyoOSSDK.getInstance().login(game));
        assertEquals(uid, server.last("user/sdk/v1/cklogin").get("userid"));
        assertTrue(lastReceived(), lastReceived().startsWith("login success " + uid + " "));
        assertNull(shadowOf(game).getNextStartedActivity());

        // The guest logs in on another device: the token saved here has expired.
        FoyoOSSDK.getInstance().logout();
        // A new quick login with the same puid gets a new token from the server, so the token
        // saved here fails the check.
        post("user/sdk/v1/quick_login", "puid", FoyoOSSDK.getInstance().getDeviceUuid());
        andWait(() -> FoyoOSSDK.getInstance().login(game));
        assertTrue(lastReceived(), lastReceived().startsWith("login fail "));
        openNext(game, OS3LoginActivity.class);
    }

    @Test
    public void tokenCheckThatTheServerDoesNotAnswerOpensTheChooser() {
        startGame();
        clickAndWait(chooser(), "dyna_tv_guest_login");
        FoyoOSSDK.getInstance().logout();
        // Under the down/ prefix the token check hits no known path; finally puts the base URL
        // back for the following tests.
        ApiUrls.UrlPaths.setBaseUrl(server.baseUrl() + "down/");
        try {
            FoyoOSSDK.getInstance().login(game);
            // Waits on another thread's reply until the fallback has started an activity, then
            // checks that it is the chooser.
            idleUntil(() -> shadowOf(game).peekNextStartedActivity() != null);
        } finally {
            ApiUrls.UrlPaths.setBaseUrl(server.baseUrl());
        }
        openNext(game, OS3LoginActivity.class);
    }
}
