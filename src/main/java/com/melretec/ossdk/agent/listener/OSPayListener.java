package com.melretec.ossdk.agent.listener;

import com.melretec.ossdk.agent.model.PayResult;

/**
 * Result of FoyoOSSDK.pay / subPay. onGpStatus carries any failure or status text.
 */
public interface OSPayListener {
    void onSuccess(PayResult payResult);

    void onGpStatus(String status);

    void onCancel();
}
