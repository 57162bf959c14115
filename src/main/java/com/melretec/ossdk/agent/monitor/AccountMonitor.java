package com.melretec.ossdk.agent.monitor;

import android.os.Handler;
import android.os.Looper;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The one monitor of the saved account records. A screen that deletes a record calls refresh (or
 * reset); the screens that show records are then told on the main thread, after the deleting
 * click has finished.
 */
public class AccountMonitor {
    private static final Set<AccountListener> listeners = new CopyOnWriteArraySet<>();
    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static final Runnable notifyTask = new Runnable() {
        @Override
        public void run() {
            for (AccountListener listener : listeners) {
                listener.onAccountChanged();
            }
        }
    };
    public static final ClearHelper clearHelper = new ClearHelper();

    private AccountMonitor() {
    }

    public static void addListener(AccountListener listener) {
        listeners.add(listener);
    }

    public static void removeListener(AccountListener listener) {
        listeners.remove(listener);
    }

    /**
     * Posts one notice to the listeners that the records changed.
     */
    public static void refresh() {
        handler.post(notifyTask);
    }

    public static void reset() {
        refresh();
    }

    public static final class ClearHelper {
        /**
         * Drops the notices posted and not yet delivered, so none reaches a screen being closed and
         * a refresh that follows makes a single notice.
         */
        public static void clear() {
            handler.removeCallbacks(notifyTask);
        }
    }
}
