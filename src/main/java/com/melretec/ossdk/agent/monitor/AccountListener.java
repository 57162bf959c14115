package com.melretec.ossdk.agent.monitor;

/**
 * Told by AccountMonitor that the saved account records changed.
 */
public interface AccountListener {
    void onAccountChanged();
}
