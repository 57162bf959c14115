package com.melretec.ossdk.agent.listener;

/**
 * Load result of a rewarded ad made by FoyoADManager.creatRewardAd.
 */
public interface OSIRewardedAdLoadCallback {
    void onRewardedAdLoaded();

    void onRewardedAdFailedToLoad(int errorCode);
}
