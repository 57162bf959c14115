package com.melretec.ossdk.agent.listener;

/**
 * Init progress: 3 when the game or zone id is missing, 8 when the global config has arrived.
 */
public interface OSInitStatusListener {
    void callbackStatus(int code, String msg);
}
