package com.melretec.ossdk.agent;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.melretec.ossdk.agent.ui.OSWebActivity;

import org.junit.Test;

import java.lang.reflect.Proxy;

/** The policy pages, their load error and retry. */
public class WebPageTest extends SdkTestBase {

    @Test
    public void policyPagesLoadTheirUrlAndRetryAfterALoadError() {
        startGame();
        FoyoOSSDK.getInstance().showPrivacyPolicy(game);
        OSWebActivity page = openNext(game, OSWebActivity.class);
        WebView web = (WebView) view(page, "wv_container");
        String url = "https://gapi.game.example/agreement_EN.html";
        assertEquals(url, shadowOf(web).getLastLoadedUrl());

        // An image on the page fails to load: the page stays.
        loadError(web, false);
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals(View.GONE, view(page, "lin_net_error").getVisibility());
        // The page fails to load (no network): the error view with its retry shows instead.
        loadError(web, true);
        assertEquals(View.GONE, web.getVisibility());
        assertEquals(View.VISIBLE, view(page, "lin_net_error").getVisibility());
        web.loadUrl("about:blank");
        click(page, "tv_retry");
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals(View.GONE, view(page, "lin_net_error").getVisibility());
        assertEquals(url, shadowOf(web).getLastLoadedUrl());

        FoyoOSSDK.getInstance().showAutomaticSubscriptionPolicy(game);
        OSWebActivity subscription = openNext(game, OSWebActivity.class);
        assertEquals("https://gapi.game.example/subscription_agreement_5011_EN.html",
                shadowOf((WebView) view(subscription, "wv_container")).getLastLoadedUrl());
    }

    /** The web view tells its client that a load failed, for the page itself or for a part of it. */
    private void loadError(WebView web, boolean mainFrame) {
        WebResourceRequest request = (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (proxy, method, args) ->
                        method.getName().equals("isForMainFrame") ? (Object) mainFrame
                                : method.getName().equals("getUrl") ? Uri.parse(web.getUrl())
                                : method.getReturnType() == boolean.class ? Boolean.FALSE : null);
        shadowOf(web).getWebViewClient().onReceivedError(web, request, new WebResourceError() {
            public int getErrorCode() {
                return -2;
            }

            public CharSequence getDescription() {
                return "net::ERR_INTERNET_DISCONNECTED";
            }
        });
    }
}
