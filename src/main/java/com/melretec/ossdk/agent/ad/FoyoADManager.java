/*
 * Wraps Google Mobile Ads for the SDK. It initializes the ads library, builds and loads banner and
 * rewarded ads, and forwards each ad callback to the SDK's own listener interfaces while sending
 * numbered ad events through EventReporter. For a rewarded ad the expected order is creatRewardAd,
 * which starts loading and remembers its unit id, then rewardedAdShow once loading has succeeded.
 * That remembered unit id is shared singleton state, so show and reward reports carry the unit id
 * of the most recently created rewarded ad.
 */
package com.melretec.ossdk.agent.ad;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.melretec.ossdk.agent.account.EventReporter;
import com.melretec.ossdk.agent.listener.OSAdListener;
import com.melretec.ossdk.agent.listener.OSIRewardedAdCallback;
import com.melretec.ossdk.agent.listener.OSIRewardedAdLoadCallback;
import com.melretec.ossdk.agent.model.OSRewardAdInfo;
import com.melretec.ossdk.agent.model.UserInfo;
import com.melretec.ossdk.agent.util.AccountUtil;
import com.melretec.ossdk.agent.util.CommonUtil;
import com.melretec.ossdk.agent.util.Config;
import com.melretec.ossdk.agent.util.DeviceInfo;
import com.melretec.ossdk.agent.util.Logger;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.gms.ads.rewarded.ServerSideVerificationOptions;

import org.json.JSONException;
import org.json.JSONObject;

public class FoyoADManager {
    /**
     * Set by creatRewardAd and read by rewardedAdShow for the 506 and 504 reports; empty until a
     * rewarded ad has been created.
     */
    private String adUnitId = "";
    private boolean adEnabled = true;

    private FoyoADManager() {
    }

    /**
     * The holder class is initialized on the first call, so the instance is created lazily and
     * only once, even with concurrent first calls.
     */
    public static FoyoADManager getInstance() {
        return InstanceHolder.instance;
    }

    public void initAd(Activity activity) {
        MobileAds.initialize(activity, CommonUtil.getMetaData(activity, Config.ADMOB_APP_ID_KEY));
    }

    public void setAppVolume(float volume) {
        MobileAds.setAppVolume(volume);
    }

    public void setAppMuted(boolean muted) {
        MobileAds.setAppMuted(muted);
    }

    /**
     * Only sets size and unit id; nothing loads until loadBannerAd is called.
     */
    public AdView createBannerAdView(Activity activity, AdSize adSize,
                                     String unitId) {
        AdView adView = new AdView(activity);
        adView.setAdSize(adSize);
        adView.setAdUnitId(unitId);
        return adView;
    }

    public void loadBannerAd(AdView adView, AdRequest adRequest) {
        adView.loadAd(adRequest);
    }

    public void setBannerAdListener(final AdView adView, final OSAdListener listener) {
        // A null listener installs nothing, leaving any listener already on the view in place.
        if (listener == null) {
            return;
        }
        // Each callback calls the superclass, then the caller's listener, then logs; only
        // onAdClosed logs before calling the listener.
        adView.setAdListener(new AdListener() {
            @Override
            public final void onAdClosed() {
                super.onAdClosed();
                Logger.logDebug("onAdClosed");
                listener.onAdClosed();

            }

            @Override
            public final void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                listener.onAdFailedToLoad(errorCode);
                Logger.logDebug("onAdFailedToLoad : errorCode = " + errorCode);
            }

            @Override
            public final void onAdLeftApplication() {
                super.onAdLeftApplication();
                listener.onAdLeftApplication();
                Logger.logDebug("onAdLeftApplication");
            }

            @Override
            public final void onAdOpened() {
                super.onAdOpened();
                listener.onAdOpened();
                Logger.logDebug("onAdOpened");

                // Opening reports event "502" and loading reports "501", both with the view's unit
                // id and an empty ad_ext.
                EventReporter.getInstance().reportAdStatistic("502", adView.getAdUnitId(), "");
            }

            @Override
            public final void onAdLoaded() {
                super.onAdLoaded();
                listener.onAdLoaded();
                Logger.logDebug("onAdLoaded");

                EventReporter.getInstance().reportAdStatistic("501", adView.getAdUnitId(), "");
            }

            @Override
            public final void onAdClicked() {
                super.onAdClicked();
                listener.onAdClicked();
                Logger.logDebug("onAdClicked");
            }

            @Override
            public final void onAdImpression() {
                super.onAdImpression();
                listener.onAdImpression();
                Logger.logDebug("onAdImpression");
            }

        });
    }

    /**
     * Throws NullPointerException at once for a null reward info or load callback, before any ad
     * is built; activity and adRequest are passed on unchecked.
     */
    public RewardedAd creatRewardAd(Activity activity, AdRequest adRequest, final OSRewardAdInfo rewardInfo, final OSIRewardedAdLoadCallback loadCallback) {
        if (rewardInfo == null) {
            throw new NullPointerException("osRewardAdInfo is null");
        }
        if (loadCallback == null) {
            throw new NullPointerException("OSIRewardedAdLoadCallback is null");
        }

        // The custom data and user id are attached as server-side verification options on the ad;
        // a missing current user gives an empty user id.
        final String customData = buildRewardParams(rewardInfo.cpOid, rewardInfo.extra, rewardInfo.serverId, rewardInfo.roleId);

        UserInfo userInfo = AccountUtil.getCurrentUser();
        final String userId = userInfo != null ? userInfo.getUserId() : "";
        // Overwrites the unit id remembered from any earlier rewarded ad.
        adUnitId = rewardInfo.unitId;
        RewardedAd rewardedAd = new RewardedAd(activity, rewardInfo.unitId);

        rewardedAd.setServerSideVerificationOptions(new ServerSideVerificationOptions.Builder()
                .setUserId(userId)
                .setCustomData(customData)
                .build());
        rewardedAd.loadAd(adRequest,
                new RewardedAdLoadCallback() {
                    @Override
                    public final void onRewardedAdLoaded() {
                        super.onRewardedAdLoaded();
                        loadCallback.onRewardedAdLoaded();
                        Logger.logDebug("onRewardedAdLoaded");

                        // A finished load reports "503"; a failed load reports "505" after the
                        // callback.
                        EventReporter.getInstance().reportAdStatistic("503", rewardInfo.unitId, "");
                    }

                    @Override
                    public final void onRewardedAdFailedToLoad(int errorCode) {
                        super.onRewardedAdFailedToLoad(errorCode);
                        loadCallback.onRewardedAdFailedToLoad(errorCode);
                        EventReporter.getInstance().reportAdStatistic("505", rewardInfo.unitId, "");

                        String errMsg = "";
                        // Codes 0 to 3 get a name only for the debug log; any other code logs an
                        // empty errMsg.
                        switch (errorCode) {
                            case 0:
                                errMsg = "ERROR_CODE_INTERNAL_ERROR";
                                break;
                            case 1:
                                errMsg = "ERROR_CODE_INVALID_REQUEST";
                                break;
                            case 2:
                                errMsg = "ERROR_CODE_NETWORK_ERROR";
                                break;
                            case 3:
                                errMsg = "ERROR_CODE_NO_FILL";
                                break;
                        }
                        Logger.logDebug("onRewardedAdFailedToLoad:errMsg = " + errMsg);
                    }
                });
        return rewardedAd;
    }

    /**
     * Builds the JSON custom data; e.g. cpOid "A1" and roleId "r9" give an object holding them as
     * cp_oid and role_id beside gid, zone_id, api_name "sdk" and puid. org.json's put removes a
     * key whose value is null, and any JSONException yields "".
     */
    private static String buildRewardParams(String cpOid, String cpExt, String serverId, String roleId) {
        JSONObject params = new JSONObject();
        try {
            params.put("gid", Config.gameId);
            params.put("cp_oid", cpOid);
            params.put("cp_ext", cpExt);
            params.put("zone_id", Config.zoneId);
            params.put("server_id", serverId);
            params.put("role_id", roleId);
            params.put("api_name", "sdk");
            params.put("puid", DeviceInfo.getPuid());

            return params.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }

    public void rewardedAdShow(Activity activity, RewardedAd rewardedAd, final OSIRewardedAdCallback callback) {
        if (rewardedAd == null) {
            throw new NullPointerException("rewardedAd is null");
        }
        if (callback == null) {
            throw new NullPointerException("OSIRewardedAdCallback is null");
        }
        // The "506" show attempt is reported before the loaded check, so it is sent even when the
        // ad is not ready.
        EventReporter.getInstance()
                .reportAdStatistic("506", adUnitId, "");
        // An ad that is not loaded is never shown; the caller gets onRewardedAdLoadFail with a
        // message instead.
        if (rewardedAd.isLoaded()) {
            RewardedAdCallback adCallback = new RewardedAdCallback() {
                @Override
                public final void onRewardedAdOpened() {
                    callback.onRewardedAdOpened();
                    Logger.logDebug("onRewardedAdOpened");
                }

                @Override
                public final void onRewardedAdClosed() {
                    callback.onRewardedAdClosed();
                    Logger.logDebug("onRewardedAdClosed");
                }

                @Override
                public final void onUserEarnedReward(@NonNull RewardItem reward) {
                    callback.onUserEarnedReward(reward);
                    Logger.logDebug("onUserEarnedReward:reward = " + "amount" + reward.getAmount() + "," + "type" + " = " + reward.getType());
                    // Earning a reward reports "504" with ad_ext from buildRewardInfo; e.g. type
                    // "coins" and amount 10 give {"type":"coins","amount":"10"}, with the amount
                    // as a string.
                    EventReporter.getInstance()
                            .reportAdStatistic("504", adUnitId, buildRewardInfo(reward.getType(),
                                    String.valueOf(reward.getAmount())));
                }

                @Override
                public final void onRewardedAdFailedToShow(int errorCode) {
                    callback.onRewardedAdFailedToShow(errorCode);
                    Logger.logDebug("onRewardedAdFailedToShow:errorCode=" + errorCode);
                }
            };
            rewardedAd.show(activity, adCallback);
        } else {
            Logger.logDebug("The rewarded ad wasn't loaded yet.");
            callback.onRewardedAdLoadFail("The rewarded ad wasn't loaded yet");
        }
    }

    /**
     * Any JSONException yields "", so the report still goes out with an empty ad_ext.
     */
    private static String buildRewardInfo(String type, String amount) {
        JSONObject params = new JSONObject();
        try {
            params.put("type", type);
            params.put("amount", amount);
            return params.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        } 
    }

    static final class InstanceHolder {
        /**
         * Built when InstanceHolder is first touched, which happens only through getInstance.
         */
        private static FoyoADManager instance = new FoyoADManager();
    }
}
