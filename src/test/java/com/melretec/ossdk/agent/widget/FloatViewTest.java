package com.melretec.ossdk.agent.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.melretec.ossdk.agent.FoyoOSSDK;
import com.melretec.ossdk.agent.SdkTestBase;
import com.melretec.ossdk.agent.TrackingTest;
import com.melretec.ossdk.agent.util.Config;

import org.junit.Test;

import java.time.Duration;

/** The float icon and its web menu. */
public class FloatViewTest extends SdkTestBase {

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void iconShowsDocksDragsOpensTheMenuAndHidesOnTheCloseTarget() throws Exception {
        startGame();
        TrackingTest.loginAsGuest(this);
        FoyoOSSDK.getInstance().onResume(game);
        FyosFloatView fv = FoyoOSSDK.getInstance().getFloatView();
        View icon = fv.floatView.findViewById(com.melretec.ossdk.agent.R.id.iv_float);
        assertEquals(View.VISIBLE, fv.floatView.getVisibility());

        // Left alone 3 s, it tucks half away at its edge.
        idleFor(2000);
        assertEquals(0, icon.getScrollX());
        for (int i = 0; i < 100 && !fv.docked; i++) {
            idleFor(20);
            Thread.sleep(10);
        }
        assertTrue(icon.getScrollX() > 0);

        // Dragged: the window follows the finger and the close target shows; let go, it snaps to the nearer side.
        touch(icon, MotionEvent.ACTION_DOWN, 10, 10);
        assertEquals(0, icon.getScrollX());
        touch(icon, MotionEvent.ACTION_MOVE, 200, 300);
        assertEquals(190, fv.layoutParams.x);
        assertEquals(290, fv.layoutParams.y);
        assertTrue(fv.closeBarDialog.isShowing());
        touch(icon, MotionEvent.ACTION_UP, 200, 300);
        assertEquals(fv.screenWidth, fv.layoutParams.x);
        assertFalse(fv.closeBarDialog.isShowing());
        // Dragged along one axis only: it follows too, and letting go opens no menu.
        touch(icon, MotionEvent.ACTION_DOWN, 10, 10);
        touch(icon, MotionEvent.ACTION_MOVE, 10, 400);
        assertEquals(390, fv.layoutParams.y);
        touch(icon, MotionEvent.ACTION_UP, 10, 400);
        assertEquals(0, fv.layoutParams.x);
        assertFalse(fv.floatMenu.isShowing());

        // A tap opens the web menu at the floating url.
        touch(icon, MotionEvent.ACTION_DOWN, 10, 10);
        touch(icon, MotionEvent.ACTION_UP, 10, 10);
        assertTrue(fv.floatMenu.isShowing());
        assertEquals(server.baseUrl() + "floating/", shadowOf(fv.floatMenu.webView).getLastLoadedUrl());
        fv.floatMenu.dismiss();

        // Dropped on the close target: hidden, and it stays hidden when the game resumes.
        touch(icon, MotionEvent.ACTION_DOWN, 10, 10);
        touch(icon, MotionEvent.ACTION_MOVE, 100, 100);
        idle();
        touch(icon, MotionEvent.ACTION_MOVE, fv.closeCenterX + 10, fv.closeCenterY + 10);
        touch(icon, MotionEvent.ACTION_UP, fv.closeCenterX + 10, fv.closeCenterY + 10);
        assertTrue(Config.floatClosedByUser);
        assertEquals(View.GONE, fv.floatView.getVisibility());
        FoyoOSSDK.getInstance().onResume(game);
        assertEquals(View.GONE, fv.floatView.getVisibility());
    }
}
