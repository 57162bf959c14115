package com.melretec.ossdk.agent.listener;

import com.google.android.gms.ads.rewarded.RewardItem;

/**
 * Events of a shown rewarded ad. onRewardedAdLoadFail is called instead of the others when the ad
 * was not loaded yet.
 */
public interface OSIRewardedAdCallback {
    void onRewardedAdOpened();

    void onRewardedAdClosed();

    void onUserEarnedReward(RewardItem reward);

    void onRewardedAdFailedToShow(int errorCode);

    void onRewardedAdLoadFail(String msg);
}
