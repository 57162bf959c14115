// Stand-in for the Mobile Ads SDK's rewarded load callback: not the real library; callbacks do nothing by default.
package com.google.android.gms.ads.rewarded;

public abstract class RewardedAdLoadCallback {
    public void onRewardedAdLoaded() {
    }

    public void onRewardedAdFailedToLoad(int errorCode) {
    }
}
