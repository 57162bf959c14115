/*
 * Checks SDK start-up as the game starts it. The config request to client/sdk/v1/init and a client
 * tracking call are sent, and status 8 reaches the game. A refused config opens the init-error
 * screen, whose retry fetches the config again. With the game id metadata removed, status 3 is
 * reported and gid is sent as "0".
 */
package com.melretec.ossdk.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.melretec.ossdk.agent.manager.ConfigManager;
import com.melretec.ossdk.agent.ui.OS3LoginActivity;
import com.melretec.ossdk.agent.ui.OSInitErrorActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** App start and init. */
public class InitTest extends SdkTestBase {

    @Test
    public void initFetchesConfigAndReportsComplete() {
        startGame();
        idleUntil(() -> game.received.contains("init status 8 init complete"));
        assertEquals("1001", server.last("client/sdk/v1/init").get("gid"));
        assertNotNull(server.last("tj/sdk/v1/client"));
        FoyoOSSDK.getInstance().login(game);
        idle();
        openNext(game, OS3LoginActivity.class);
        // Status 8 is still in the game's list after login has opened the chooser, so it was
        // reported only as init status.
        assertTrue(game.received.toString(), game.received.contains("init status 8 init complete"));
    }

    @Test
    public void failedConfigOpensTheErrorScreenWhoseRetryFetchesAgainAndClosesIt() {
        // A failing init code makes the server refuse the config; finally restores 1 so later
        // requests get a normal config.
        server.initCode = -1003;
        OSInitErrorActivity error;
        try {
            // The game is built by hand so the error screen can be opened from it once the init
            // request has been sent.
            game = Robolectric.buildActivity(com.example.game.GameActivity.class).setup().get();
            idleUntilRequest("client/sdk/v1/init");
            error = openNext(game, OSInitErrorActivity.class);
        } finally {
            server.initCode = 1;
        }
        // Clearing the log means the assertNotNull below can only pass on a request sent by the
        // retry.
        server.log.clear();
        click(error, "btn_try_again");
        idleUntil(() -> ConfigManager.getInstance().isCanInit());
        assertNotNull(server.last("client/sdk/v1/init"));
        assertTrue(error.isFinishing());
    }

    @Test
    public void missingGameIdIsReportedAsStatus3() {
        // Removing the game id key from the app's metadata before start leads to status 3 and gid
        // "0" in the init request.
        org.robolectric.RuntimeEnvironment.getApplication().getApplicationInfo().metaData.remove(com.melretec.ossdk.agent.util.Config.GAME_ID_KEY);
        startGame();
        assertEquals("init status 3 examplesoft game id or zone id is empty!please check config", game.received.get(0));
        assertEquals("0", server.last("client/sdk/v1/init").get("gid"));
    }
}
