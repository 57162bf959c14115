// Stand-in for the Mobile Ads SDK's rewarded ad: not the real library; with no ad network a load never fills.
//
// loadAd answers later on the main thread with onRewardedAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL), so
// isLoaded() stays false; show() on an ad that is not loaded answers onRewardedAdFailedToShow(ERROR_CODE_NOT_READY).
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;

public class RewardedAd {
    public static final int ERROR_CODE_NOT_READY = 2;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public RewardedAd(Context context, String adUnitId) {
    }

    public void setServerSideVerificationOptions(ServerSideVerificationOptions options) {
    }

    public void loadAd(AdRequest adRequest, final RewardedAdLoadCallback callback) {
        mainHandler.post(() -> callback.onRewardedAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL));
    }

    public boolean isLoaded() {
        return false;
    }

    public void show(Activity activity, final RewardedAdCallback callback) {
        mainHandler.post(() -> callback.onRewardedAdFailedToShow(ERROR_CODE_NOT_READY));
    }
}
