/*
 * Checks lifecycle calls on the SDK singleton. setDebug turns on the static Config flag and
 * logging under tag OSSDK. onPause and onResume hide and show the float view. onDestory drops the
 * float view and the pay factory's helper, and upgrade then builds a new float view.
 * onActivityResult sends results only to the manager of the login type under way. The private pay
 * helper is read by reflection from the PayManagerFactory singleton.
 */
package com.melretec.ossdk.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.melretec.ossdk.agent.pay.PayManagerFactory;
import com.melretec.ossdk.agent.util.Config;
import com.melretec.ossdk.agent.widget.FyosFloatView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

/** Lifecycle calls, activity results, debug and the device id. */
public class LifecycleTest extends LoginFlows {

    @After
    public void debugOff() {
        // debugEnabled is static, so it is reset after each test and does not leak into the next
        // one.
        Config.debugEnabled = false;
    }

    @Test
    public void pauseAndDestroyReleaseTheFloatViewAndThePayHelper() throws Exception {
        startGame();
        FoyoOSSDK sdk = FoyoOSSDK.getInstance();
        sdk.setDebug(true);
        assertTrue(Config.debugEnabled);
        clickAndWait(chooser(), "dyna_tv_guest_login");
        // With debug on, the SDK logs the number of third-party logins; three are expected here.
        assertTrue(ShadowLog.getLogsForTag("OSSDK").stream().anyMatch(log -> log.msg.equals("thirdLogin size = 3")));
        // Guest login sends the device uuid as puid, and repeated calls return the same value.
        assertEquals(server.last("user/sdk/v1/quick_login").get("puid"), sdk.getDeviceUuid());
        assertEquals(sdk.getDeviceUuid(), sdk.getDeviceUuid());

        FyosFloatView floatView = sdk.getFloatView();
        sdk.onPause(game);
        // Pausing hides the float icon while keeping the same view object, which resume shows
        // again.
        assertEquals(View.GONE, floatView.floatView.getVisibility());
        sdk.onResume(game);
        assertEquals(View.VISIBLE, floatView.floatView.getVisibility());

        com.google.pay.a payHelper = payHelper();
        assertTrue(payHelper.a());
        sdk.onDestory();
        assertNull(sdk.getFloatView());
        // Destroy also detaches the icon from the window, not only hiding it.
        assertFalse(floatView.floatView.isAttachedToWindow());
        assertNull(payHelper.e);
        // Upgrade after destroy builds the float view again for its menu.
        sdk.upgrade();
        assertTrue(sdk.getFloatView().floatMenu.isShowing());
        sdk.onResume(game);
        // Resume after destroy and upgrade leaves a different float view than the one held before.
        assertNotSame(floatView, sdk.getFloatView());
    }

    @Test
    public void activityResultsGoWhereTheLoginTypeSays() {
        startGame();
        FoyoOSSDK sdk = FoyoOSSDK.getInstance();
        // Tapping Facebook records it as the login type that later results are checked against.
        click(chooser(), "dyna_tv_facebook_login");
        // A Google sign-in result while Facebook is the login under way: Facebook's manager ignores it.
        assertFalse(sdk.onActivityResult(9002, Activity.RESULT_OK, new Intent().putExtra("id", "g-1").putExtra("idToken", "t")));
        idle();
        assertNull(server.last("user/sdk/v1/login"));
        // answer delivers the result to the activity the SDK started; Facebook logins send auth_id
        // 102 and Google logins 101.
        andWait(() -> answer(Activity.RESULT_OK, "access_token", "fb-token", "user_id", "fb-1"));
        assertEquals("102", server.last("user/sdk/v1/login").get("auth_id"));

        sdk.switchAccount(game);
        idle();
        click(openNext(game, com.melretec.ossdk.agent.ui.OS3LoginActivity.class), "dyna_tv_google_login");
        // Under a Google switch, a result with another request code ends the switch with a failure
        // message that carries the code.
        andWait(() -> sdk.onActivityResult(64206, Activity.RESULT_OK, new Intent().putExtra("access_token", "x").putExtra("user_id", "fb-2")));
        assertEquals("switch fail requestCode != RC_SIGN_IN  requestCode = 64206", lastReceived());
        andWait(() -> answer(Activity.RESULT_OK, "id", "g-1", "idToken", "g-token"));
        assertEquals("101", server.last("user/sdk/v1/login").get("auth_id"));
        assertTrue(lastReceived(), lastReceived().startsWith("switch success "));
    }

    /**
     * payHelper is a private field, so it is read by reflection from the singleton the factory
     * holder returns.
     */
    private static com.google.pay.a payHelper() throws Exception {
        java.lang.reflect.Field field = PayManagerFactory.class.getDeclaredField("payHelper");
        field.setAccessible(true);
        return (com.google.pay.a) field.get(PayManagerFactory.SingletonHolder.get());
    }
}
