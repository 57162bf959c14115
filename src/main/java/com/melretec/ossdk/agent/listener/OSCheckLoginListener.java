package com.melretec.ossdk.agent.listener;

import com.melretec.ossdk.agent.model.LoginRequest;

/**
 * Result of the server check of a kept user's token (ServerApi.requestCheckLogin).
 */
public interface OSCheckLoginListener {
    void checkSuccess(LoginRequest loginRequest);

    void checkFailed();
}
