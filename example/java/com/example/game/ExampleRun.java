package com.example.game;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.melretec.ossdk.agent.FoyoOSSDK;
import com.melretec.ossdk.agent.ui.OSApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Runs the example under Robolectric (mvn -B -q test -Dtest=ExampleRun -Dgame.server=...): init,
 * then login; prints the init status and the screen login opens.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleRun.GameApplication.class)
public class ExampleRun {

    /** Stands in for the manifest merge: the game's meta-data is in place before the SDK starts. */
    public static class GameApplication extends OSApplication {
        @Override
        public void onCreate() {
            getApplicationInfo().metaData = GameActivity.metaData();
            super.onCreate();
        }
    }

    @Test
    public void run() throws InterruptedException {
        GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        for (int i = 0; i < 200 && !activity.received.toString().contains("init status 8"); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        FoyoOSSDK.getInstance().login(activity);
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        String status = String.join("; ", activity.received.stream()
                .filter(s -> s.startsWith("init status ")).map(s -> s.substring(12)).toArray(String[]::new));
        System.out.println("init status: " + (status.isEmpty() ? "none" : status));
        System.out.println("login opened: " + (opened == null ? "nothing" : opened.getComponent().getClassName()));
    }
}
