package com.melretec.ossdk.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Build;

import com.melretec.ossdk.agent.ui.OS3LoginActivity;
import com.melretec.ossdk.agent.util.AccountUtil;
import com.melretec.ossdk.agent.util.DeviceInfo;
import com.melretec.ossdk.agent.util.Encryptor;
import com.melretec.ossdk.agent.util.ParamSigner;

import org.junit.Test;

import java.util.TreeMap;

/** Tracking requests and the session timer. */
public class TrackingTest extends SdkTestBase {

    @Test
    public void eventsAreEncodedAndTheSessionTimerReportsWhileResumedButNotAfterPause() throws Exception {
        startGame();
        FoyoOSSDK sdk = FoyoOSSDK.getInstance();
        // Init's event 101: every field signed into one encoded transdata parameter.
        assertSent("101", "", 0);
        loginAsGuest(this);
        String uid = AccountUtil.getCurrentUser().getUserId();
        sdk.onResume(game);
        sdk.onPause(game);                        // paused: the timer stops
        int before = count("tj/sdk/v1/client");
        Thread.sleep(11000);
        idle();
        assertEquals(before, count("tj/sdk/v1/client"));
        sdk.onResume(game);                       // logged in and resumed: event 110 after 10 s
        for (int i = 0; i < 260 && count("tj/sdk/v1/client") == before; i++) {
            Thread.sleep(50);
        }
        assertSent("110", uid, 10);
        sdk.onPause(game);
    }

    /** Logs in through the chooser's guest button, as a person does. */
    public static void loginAsGuest(SdkTestBase test) {
        FoyoOSSDK.getInstance().login(test.game);
        idle();
        OS3LoginActivity chooser = openNext(test.game, OS3LoginActivity.class);
        chooser.findViewById(R.id.dyna_tv_guest_login).performClick();
        idleUntil(() -> test.game.received.stream().anyMatch(s -> s.startsWith("login success")));
    }

    /** The number of requests the server got on path. */
    public static int count(String path) {
        synchronized (server.log) {
            return (int) server.log.stream().filter(c -> c.path.equals(path)).count();
        }
    }

    /** The fields every tracking request carries about the game and the device, with the given ones. */
    public static TreeMap<String, String> fields(String... pairs) {
        TreeMap<String, String> p = new TreeMap<>();
        p.put("puid", DeviceInfo.getPuid());
        p.put("gid", "1001");
        p.put("_sv", Build.VERSION.RELEASE);
        p.put("_pm", Build.MODEL);
        p.put("_sr", DeviceInfo.getScreenSize());
        p.put("_nt", DeviceInfo.getNetworkType());
        p.put("_isp", DeviceInfo.getCarrier());
        p.put("language", "en");
        for (int i = 0; i < pairs.length; i += 2) {
            p.put(pairs[i], pairs[i + 1]);
        }
        return p;
    }

    /** The latest request to path carries p (and tm, the send time) in one transdata, encoded as the code defines it. */
    public static void assertTracked(String path, TreeMap<String, String> p) throws Exception {
        String sent = server.last(path).get("transdata");
        assertTrue(sent, sent.matches("[A-Za-z0-9_]+"));
        long now = System.currentTimeMillis() / 1000;
        for (long tm = now; tm > now - 60; tm--) {
            p.put("tm", String.valueOf(tm));
            if (sent.equals(Encryptor.encodeWithKey(ParamSigner.encodeParams(p), "YOUR_TRANSDATA_KEY"))) {
                return;
            }
        }
        throw new AssertionError(path + " did not carry " + p);
    }

    private static void assertSent(String evt, String uid, int online) throws Exception {
        assertTracked("tj/sdk/v1/client", fields("userid", uid, "evt", evt, "online", String.valueOf(online),
                "ver", "1.0", "sid", "", "sname", "", "roleid", "", "rolename", "", "role_create_time", "",
                "level", "", "vip", ""));
    }
}
