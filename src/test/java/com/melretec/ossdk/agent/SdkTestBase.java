package com.melretec.ossdk.agent;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.example.game.ExampleRun;
import com.example.game.GameActivity;
import com.melretec.ossdk.agent.manager.ActivityStack;
import com.melretec.ossdk.agent.manager.ConfigManager;
import com.melretec.ossdk.agent.ui.UiState;
import com.melretec.ossdk.agent.util.AccountUtil;
import com.melretec.ossdk.agent.util.Config;
import com.melretec.ossdk.agent.util.ResourceLib;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/**
 * Starts the server stand-in in-process on 127.0.0.1, the SDK through its Application and the
 * example game's init, and gives the tests a person's hands: idle until a reply arrives, open the
 * next screen, click, read the toast.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = ExampleRun.GameApplication.class)
public abstract class SdkTestBase {
    protected static StandInServer server;
    protected GameActivity game;

    @Before
    public void startServerAndResetSdk() throws Exception {
        if (server == null) {
            server = StandInServer.start(0);
        }
        System.setProperty("game.server", server.baseUrl());
        server.log.clear();
        // The SDK keeps its state in statics that outlive one test: start each test from a new process' state.
        Field sdk = Class.forName("com.melretec.ossdk.agent.FoyoOSSDK$SingletonHolder").getDeclaredField("INSTANCE");
        sdk.setAccessible(true);
        java.lang.reflect.Constructor<FoyoOSSDK> constructor = FoyoOSSDK.class.getDeclaredConstructor();
        constructor.setAccessible(true);
        sdk.set(null, constructor.newInstance());
        for (String name : new String[]{"userRecords", "phoneLoginRecords", "quickLoginRecords", "currentUser", "roleInfo"}) {
            Field field = AccountUtil.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        ConfigManager.getInstance().loginConfig = null;
        ActivityStack.stack = null;
        UiState.loginType = 0;
        Config.loginType = 0;
        Config.singleLoginMode = false;
        Config.floatClosedByUser = false;
    }

    @After
    public void idleLeftovers() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The game starts and calls init; returns when the config reply has arrived. */
    protected GameActivity startGame() {
        game = Robolectric.buildActivity(GameActivity.class).setup().get();
        idleUntil(() -> ConfigManager.getInstance().isCanInit());
        return game;
    }

    /** Idles the main looper until the condition holds (server replies arrive on it), up to 10 s. */
    protected static void idleUntil(BooleanSupplier condition) {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out waiting");
    }

    /** Idles until the server has got a request on this path. */
    protected static void idleUntilRequest(String path) {
        idleUntil(() -> server.last(path) != null);
        idle();
    }

    protected static void idle() {
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Opens, as Android would, the screen that the activity started last. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T openNext(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            intent = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        if (intent == null || !expected.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + expected.getSimpleName() + " to open, got " + intent);
        }
        ActivityController<T> controller = Robolectric.buildActivity(expected, intent);
        return controller.setup().get();
    }

    protected static View view(Activity activity, String id) {
        View view = activity.findViewById(ResourceLib.getViewID(id));
        if (view == null) {
            throw new AssertionError("no view " + id);
        }
        return view;
    }

    protected static void type(Activity activity, String id, String text) {
        ((TextView) view(activity, id)).setText(text);
    }

    protected static void click(Activity activity, String id) {
        view(activity, id).performClick();
    }

    /** The text of the last toast, from the SDK's own toast view. */
    protected static String lastToast() {
        android.widget.Toast toast = ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        if (toast.getView() != null) {
            return ((TextView) toast.getView().findViewById(ResourceLib.getViewID("tv_toast"))).getText().toString();
        }
        return ShadowToast.getTextOfLatestToast();
    }

    protected static String string(String name) {
        return ResourceLib.getStringFormResouse(name);
    }
}
