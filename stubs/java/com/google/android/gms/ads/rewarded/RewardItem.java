// Stand-in for the Mobile Ads SDK's reward: not the real library.
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
    String getType();

    int getAmount();
}
