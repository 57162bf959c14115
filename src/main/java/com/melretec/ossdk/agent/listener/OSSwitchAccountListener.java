package com.melretec.ossdk.agent.listener;

import com.melretec.ossdk.agent.model.LoginRequest;

/**
 * Set by the game through FoyoOSSDK.setSwitchAccountListener; receives the result of a login made
 * in switch-account mode (loginType 1).
 */
public interface OSSwitchAccountListener {
    void osLoginSuccess(LoginRequest loginRequest);

    void osLoginFail(String msg);

    void osLoginCancel();
}
