package com.melretec.ossdk.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.melretec.ossdk.agent.ui.OS3LoginActivity;

import org.junit.Test;

/** Job 1: app start and init. */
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
        assertTrue(game.received.toString(), game.received.contains("init status 8 init complete"));
    }
}
