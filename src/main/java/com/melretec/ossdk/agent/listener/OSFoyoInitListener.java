package com.melretec.ossdk.agent.listener;

/**
 * Called once the global config has been fetched.
 */
public interface OSFoyoInitListener {
    void onSuccess();
}
