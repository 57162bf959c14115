/*
 * Covers the account upgrade prompt and the upgrade call. server.bindtips decides the prompt that
 * follows a guest login: "1" gives a prompt without a visible close, "2" one that can be closed.
 * The game hears "login success" only once the prompt is left, either by upgrading or by closing
 * it. Either way the float menu is expected to open the floating page in upgrade mode.
 */
package com.melretec.ossdk.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.melretec.ossdk.agent.account.ApiUrls;
import com.melretec.ossdk.agent.js.OSJs;
import com.melretec.ossdk.agent.ui.OSUpgradeActivity;
import com.melretec.ossdk.agent.widget.WebDialog;

import org.junit.After;
import org.junit.Test;

/** Account upgrade / bind. */
public class UpgradeTest extends LoginFlows {

    @After
    public void noPrompt() {
        // Resets the prompt setting so that tests run later see no prompt after a guest login.
        server.bindtips = "0";
    }

    @Test
    public void guestLoginPromptsUpgradeWhoseButtonOpensTheMenuInUpgradeMode() throws Exception {
        server.bindtips = "1";
        startGame();
        click(chooser(), "dyna_tv_guest_login");
        OSUpgradeActivity prompt = awaitNext(game, OSUpgradeActivity.class);
        // While the prompt is open the game has heard nothing yet.
        assertNull(lastReceived());
        assertEquals(View.INVISIBLE, view(prompt, "iv_close").getVisibility());

        clickAndWait(prompt, "btn_account_upgrade");
        assertTrue(lastReceived(), lastReceived().startsWith("login success "));
        assertTrue(prompt.isFinishing());
        assertUpgradeMenu();
    }

    @Test
    public void closablePromptAndUpgradeCallWithOrWithoutUser() throws Exception {
        server.bindtips = "2";
        startGame();
        andWait(() -> FoyoOSSDK.getInstance().upgrade());
        // Before anyone has logged in, upgrade answers with a bind failure.
        assertEquals("bind failed please  login", lastReceived());

        click(chooser(), "dyna_tv_guest_login");
        OSUpgradeActivity prompt = awaitNext(game, OSUpgradeActivity.class);
        clickAndWait(prompt, "iv_close");
        assertTrue(lastReceived(), lastReceived().startsWith("login success "));
        assertTrue(prompt.isFinishing());

        FoyoOSSDK.getInstance().upgrade();
        assertUpgradeMenu();
        // The upgrade page reports a failed bind through its bridge: the game hears it once per upgrade.
        OSJs page = (OSJs) shadowOf(FoyoOSSDK.getInstance().getFloatView().floatMenu.webView).getJavascriptInterface("OSJs");
        // The page's bridge reports the same failure twice; only the first reaches the game.
        page.bindFailed("email taken");
        page.bindFailed("email taken");
        assertEquals("bind failed email taken", lastReceived());
        assertEquals(1, answers().stream().filter(s -> s.startsWith("bind failed email")).count());
    }

    /** The float menu shows the floating page and will run the upgrade script once loaded. */
    private static void assertUpgradeMenu() throws Exception {
        WebDialog menu = FoyoOSSDK.getInstance().getFloatView().floatMenu;
        assertTrue(menu.isShowing());
        assertEquals(ApiUrls.UrlPaths.getFloatingUrl(), shadowOf(menu.webView).getLastLoadedUrl());
        // The upgrade flag is private, so it is read by reflection.
        java.lang.reflect.Field upgrade = WebDialog.class.getDeclaredField("needsUpgradeScript");
        upgrade.setAccessible(true);
        assertTrue((Boolean) upgrade.get(menu));
    }
}
