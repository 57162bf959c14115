/*
 * Callbacks for one banner ad's lifecycle, from loading through impression, click, open and close.
 */
package com.melretec.ossdk.agent.listener;

/**
 * Banner ad events, forwarded by FoyoADManager.setBannerAdListener.
 */
public interface OSAdListener {
    void onAdClosed();

    void onAdFailedToLoad(int errorCode);

    void onAdLeftApplication();

    void onAdOpened();

    void onAdLoaded();

    void onAdClicked();

    void onAdImpression();
}
