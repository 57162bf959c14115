package com.melretec.ossdk.agent.listener;

import com.melretec.ossdk.agent.model.LoginRequest;

/**
 * Set by the game through FoyoOSSDK.setLoginListener; receives the result of a normal login.
 */
public interface OSLoginListener {
    void osLoginSuccess(LoginRequest loginRequest);

    void osLoginFail(String msg);

    void osLoginCancel();
}
