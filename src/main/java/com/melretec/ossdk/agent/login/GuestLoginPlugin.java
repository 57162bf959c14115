package com.melretec.ossdk.agent.login;

/**
 * Guest login. OS3LoginActivity sends the quick_login request itself, with the device id as puid.
 */
public final class GuestLoginPlugin {

    public static final class Holder {
        public static final GuestLoginPlugin INSTANCE = new GuestLoginPlugin();
    }

    private GuestLoginPlugin() {
    }
}
