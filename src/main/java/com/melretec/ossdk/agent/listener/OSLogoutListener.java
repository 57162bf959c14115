package com.melretec.ossdk.agent.listener;

/**
 * Told by FoyoOSSDK.logout, also when nobody was logged in.
 */
public interface OSLogoutListener {
    void LogoutSuccess();
}
