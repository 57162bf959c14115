package com.melretec.ossdk.agent.login;

/**
 * Login at start for a kept user whose token is checked again with the server (FoyoOSSDK.login).
 */
public final class LoginHelper {

    public static final class LoginHolder {
        public static final LoginHelper instance = new LoginHelper();
    }

    /**
     * Called when the kept token is refused, to open the login screen.
     */
    public interface LoginCallback {
        void onLoginFailed();
    }

    private LoginHelper() {
    }
}
