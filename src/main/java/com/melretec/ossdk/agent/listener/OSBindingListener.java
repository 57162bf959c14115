package com.melretec.ossdk.agent.listener;

/**
 * Told when an account upgrade (bind) started by FoyoOSSDK.upgrade fails.
 */
public interface OSBindingListener {
    void bindFailed(String msg);
}
