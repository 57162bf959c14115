package com.melretec.ossdk.agent.manager;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Stack;

/**
 * The SDK's own screens (UiState adds each in onCreate and removes it in onDestroy), oldest at the
 * bottom. Nothing here touches the game's activity or the process.
 */
public class ActivityStack {
    public static Stack<Activity> stack;

    private ActivityStack() {
    }

    /**
     * Creates the stack on first use.
     */
    public static void init() {
        if (stack == null) {
            stack = new Stack<Activity>();
        }
    }

    /**
     * Forgets the screen without finishing it.
     */
    public static void remove(Activity activity) {
        init();
        stack.remove(activity);
    }

    /**
     * Finishes every SDK screen, newest first, and empties the stack.
     */
    public static void finishAll() {
        init();
        while (!stack.isEmpty()) {
            finish(stack.pop());
        }
    }

    public static void finishAllActivities() {
        finishAll();
    }

    /**
     * Pops every screen off the stack, finishing each.
     */
    public static void popAll() {
        finishAll();
    }

    /**
     * Leaves the SDK: its screens are finished; the game's activity and the process stay.
     */
    public static void exitApp() {
        finishAll();
    }

    /**
     * Empties the stack; screens still open on it are finished, so none is left behind unreachable.
     */
    public static void clear() {
        finishAll();
    }

    /**
     * Finishes the newest SDK screen and takes it off the stack.
     */
    public static void finishTop() {
        init();
        if (!stack.isEmpty()) {
            finish(stack.pop());
        }
    }

    public static void clearTop() {
        finishTop();
    }

    /**
     * Finishes every SDK screen of the given class.
     */
    public static void finishActivity(Class<?> cls) {
        init();
        for (Activity activity : new ArrayList<Activity>(stack)) {
            if (activity.getClass().equals(cls)) {
                stack.remove(activity);
                finish(activity);
            }
        }
    }

    private static void finish(Activity activity) {
        if (!activity.isFinishing()) {
            activity.finish();
        }
    }
}
