/*
 * Tests the login chooser that FoyoOSSDK.login opens. Each test clicks a button and answers any
 * sign-in screen the game started for result. It then waits for the message the game hears and
 * checks the request the test server recorded and the account AccountUtil saved.
 */
package com.melretec.ossdk.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.facebook.login.LoginManager;
import com.melretec.ossdk.agent.account.ApiUrls;
import com.melretec.ossdk.agent.ui.OS3LoginActivity;
import com.melretec.ossdk.agent.ui.OSUpgradeActivity;
import com.melretec.ossdk.agent.util.AccountUtil;
import com.melretec.ossdk.agent.util.DeviceInfo;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.util.Map;

/** The chooser's guest, Google and Facebook buttons. */
public class ChooserLoginTest extends SdkTestBase {

    /**
     * The chooser is the next activity the game starts once login is called and the looper idles.
     */
    private OS3LoginActivity openChooser() {
        startGame();
        FoyoOSSDK.getInstance().login(game);
        idle();
        return openNext(game, OS3LoginActivity.class);
    }

    /** Idles until the game hears a message starting with prefix; returns that message. */
    private String idleUntilGameHears(String prefix) {
        // Returns the first matching message when several match.
        idleUntil(() -> game.received.stream().anyMatch(s -> s.startsWith(prefix)));
        return game.received.stream().filter(s -> s.startsWith(prefix)).findFirst().get();
    }

    /** The sign-in screen the game started for result, answered with data as a person's sign-in would. */
    private void answer(int requestCode, int resultCode, Intent data) {
        // Asserts the request code first, so a wrong sign-in flow fails here rather than later.
        IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        shadowOf(game).receiveResult(started.intent, resultCode, data);
    }

    @Test
    public void guestLoginSendsPuidSavesUserAndTellsGame() {
        click(openChooser(), "dyna_tv_guest_login");
        idleUntilGameHears("login success");
        // Guest login identifies the device by puid, the persisted id from DeviceInfo.
        assertEquals(DeviceInfo.getDeviceId(), server.last("user/sdk/v1/quick_login").get("puid"));
        String uid = AccountUtil.getLastUser().getUserId();
        assertEquals(uid, AccountUtil.getCurrentUser().getUserId());
        // The message reads "login success", the user id, "Guest" joined to that id, then JSON
        // marking a visitor, e.g. login success 5 Guest5 {"isVisitor":true}.
        assertTrue(game.received.toString(),
                game.received.contains("login success " + uid + " Guest" + uid + " {\"isVisitor\":true}"));
    }

    @Test
    public void guestLoginThatTheServerDoesNotAnswerReachesLoginFail() {
        OS3LoginActivity chooser = openChooser();
        // Pointing the base URL at an unknown path makes the server answer 404. The finally block
        // restores it so later tests reach the working routes.
        ApiUrls.UrlPaths.setBaseUrl(server.baseUrl() + "down/");
        try {
            click(chooser, "dyna_tv_guest_login");
            assertEquals("login fail netWork error code = 404", idleUntilGameHears("login fail"));
        } finally {
            ApiUrls.UrlPaths.setBaseUrl(server.baseUrl());
        }
        // A failed login leaves no current user saved.
        assertNull(AccountUtil.getCurrentUser());
    }

    @Test
    public void guestLoginShowsUpgradePromptWhenServerAsks() {
        server.bindtips = "1";
        try {
            click(openChooser(), "dyna_tv_guest_login");
            // When the reply carries bindtips "1", the upgrade screen opens after the user is
            // saved, and the game hears no login result yet.
            idleUntil(() -> AccountUtil.getCurrentUser() != null);
            idle();
            openNext(game, OSUpgradeActivity.class);
            assertFalse(game.received.toString(), game.received.stream().anyMatch(s -> s.startsWith("login ")));
        } finally {
            server.bindtips = "0";
        }
    }

    @Test
    public void googleSignInResultBecomesLoginWithAuthId101() {
        click(openChooser(), "dyna_tv_google_login");
        // 9002 is the request code of the Google flow. The auth field carries id then idToken with
        // URL-encoded values, so & becomes %26.
        answer(9002, Activity.RESULT_OK, new Intent().putExtra("id", "g-42").putExtra("idToken", "tok&1"));
        String success = idleUntilGameHears("login success");
        Map<String, String> login = server.last("user/sdk/v1/login");
        assertEquals("101", login.get("auth_id"));
        assertEquals("id=g-42&idToken=tok%261", login.get("auth"));
        assertTrue(success, success.endsWith("{\"isVisitor\":false}"));
    }

    @Test
    public void googleSignInWithoutAccountReachesLoginFail() {
        click(openChooser(), "dyna_tv_google_login");
        // A cancelled sign-in sends no login request to the server, but still reports a failure to
        // the game.
        answer(9002, Activity.RESULT_CANCELED, null);
        idle();
        assertNull(server.last("user/sdk/v1/login"));
        assertTrue(game.received.toString(), game.received.stream().anyMatch(s -> s.startsWith("login fail ")));
    }

    @Test
    public void facebookResultBecomesLoginWithAuthId102() {
        click(openChooser(), "dyna_tv_facebook_login");
        answer(LoginManager.REQUEST_CODE, Activity.RESULT_OK,
                new Intent().putExtra("access_token", "fb-token").putExtra("user_id", "fb-7"));
        String success = idleUntilGameHears("login success");
        Map<String, String> login = server.last("user/sdk/v1/login");
        assertEquals("102", login.get("auth_id"));
        assertEquals("id=fb-7&token=fb-token", login.get("auth"));
        // Splitting "login success <uid> ..." on spaces puts the user id at index 2.
        assertEquals(AccountUtil.getCurrentUser().getUserId(), success.split(" ")[2]);
    }
}
