/*
 * Drives FoyoADManager through a banner ad and a rewarded ad, recording every call made on the
 * game's listeners through dynamic proxies. It also checks the tracking request that each ad event
 * sends to the admob path, identified by an evt code and the ad unit.
 */
package com.melretec.ossdk.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.melretec.ossdk.agent.ad.FoyoADManager;
import com.melretec.ossdk.agent.listener.OSAdListener;
import com.melretec.ossdk.agent.listener.OSIRewardedAdCallback;
import com.melretec.ossdk.agent.listener.OSIRewardedAdLoadCallback;
import com.melretec.ossdk.agent.model.OSRewardAdInfo;

import org.junit.Test;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Banner and rewarded ads and their tracking events. */
public class AdsTest extends SdkTestBase {
    private static final String ADMOB = "tj/sdk/v1/admob";
    private final List<String> got = new ArrayList<>();

    /** A game listener that records each call as "method [args]". */
    @SuppressWarnings("unchecked")
    private <T> T recorder(Class<T> type) {
        // Logs each call as the method name plus its argument array, e.g. "onAdFailedToLoad [3]".
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            got.add(method.getName() + (args == null ? "" : " " + Arrays.toString(args)));
            return null;
        });
    }

    /** Waits for the next ad event and checks it was sent as the code encodes it. */
    private static void assertAdEvent(int before, String evt, String unit) throws Exception {
        // Events are sent asynchronously, so this waits until the admob request count passes the
        // count taken before the event, then checks the latest request.
        idleUntil(() -> TrackingTest.count(ADMOB) > before);
        TrackingTest.assertTracked(ADMOB, TrackingTest.fields("userid", "", "evt", evt, "sid", "", "sname", "",
                "roleid", "", "rolename", "", "ad_unit", unit, "ad_ext", ""));
    }

    @Test
    public void bannerAndRewardedAdsTellTheGameAndReportTheirEvents() throws Exception {
        startGame();
        FoyoADManager ads = FoyoADManager.getInstance();
        AdView banner = ads.createBannerAdView(game, new AdSize(320, 50), "banner-unit");
        ads.setBannerAdListener(banner, recorder(OSAdListener.class));
        ads.loadBannerAd(banner, new AdRequest.Builder().build());
        idle();
        // The stand-in network has no ad to fill.
        assertEquals(Arrays.asList("onAdFailedToLoad [3]"), got);
        // A failed banner load reports nothing to the tracking path.
        assertNull(server.last(ADMOB));
        // A network that fills calls the listener the SDK set on the view: 501 loaded, 502 opened.
        Field field = AdView.class.getDeclaredField("adListener");
        field.setAccessible(true);
        AdListener network = (AdListener) field.get(banner);
        network.onAdLoaded();
        assertAdEvent(0, "501", "banner-unit");
        network.onAdOpened();
        assertAdEvent(1, "502", "banner-unit");
        assertEquals(Arrays.asList("onAdFailedToLoad [3]", "onAdLoaded", "onAdOpened"), got);

        got.clear();
        OSRewardAdInfo info = new OSRewardAdInfo();
        info.unitId = "reward-unit";
        // Loading the rewarded ad also fails. Unlike the banner, it still reports event 505 for
        // the unit, and the game hears onRewardedAdFailedToLoad with code 3.
        RewardedAd rewarded = ads.creatRewardAd(game, new AdRequest.Builder().build(), info,
                recorder(OSIRewardedAdLoadCallback.class));
        assertAdEvent(2, "505", "reward-unit");
        assertEquals(Arrays.asList("onRewardedAdFailedToLoad [3]"), got);
        // Showing the unloaded ad reports 506 and tells the game onRewardedAdLoadFail with a
        // message, which becomes the second recorded call.
        ads.rewardedAdShow(game, rewarded, recorder(OSIRewardedAdCallback.class));
        assertAdEvent(3, "506", "reward-unit");
        assertEquals("onRewardedAdLoadFail [The rewarded ad wasn't loaded yet]", got.get(1));
        // Idling afterwards confirms no later callback arrives, such as a reward or a close.
        idle();
        assertEquals(2, got.size());
    }
}
