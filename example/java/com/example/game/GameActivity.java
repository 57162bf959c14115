/*
 * Gives the SDK what a game would at startup. GameApplication copies metaData() into the app's
 * meta-data before the SDK starts. onCreate then points the SDK at a server, lists the products,
 * sets every listener and calls init last. Each listener event goes through print, which appends
 * it to received, the list ExampleRun polls; the lifecycle overrides pass their callbacks on to
 * the FoyoOSSDK singleton.
 */
package com.example.game;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.pay.IabHelper;
import com.melretec.ossdk.agent.FoyoOSSDK;
import com.melretec.ossdk.agent.account.ApiUrls;
import com.melretec.ossdk.agent.listener.OSLoginListener;
import com.melretec.ossdk.agent.listener.OSPayListener;
import com.melretec.ossdk.agent.listener.OSSwitchAccountListener;
import com.melretec.ossdk.agent.model.LoginRequest;
import com.melretec.ossdk.agent.model.PayResult;
import com.melretec.ossdk.agent.util.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * The game's part and no more: the meta-data a game's manifest gives the SDK, the server address
 * (system property game.server, e.g. http://host:port/), the store listing, the listeners, init
 * and the lifecycle calls a game forwards.
 */
public class GameActivity extends Activity {

    /** What the listeners received, oldest first (each is also printed). */
    public final List<String> received = new ArrayList<>();

    /** The meta-data a game's manifest holds for the SDK. */
    public static Bundle metaData() {
        // The game and zone ids go in as ints under the Config keys; if either is missing, init
        // reports status 3 instead of reaching 8.
        Bundle bundle = new Bundle();
        bundle.putInt(Config.GAME_ID_KEY, 1001);
        bundle.putInt(Config.ZONE_ID_KEY, 1);
        bundle.putString(Config.ADMOB_APP_ID_KEY, "ca-app-pub-0000000000000000~0000000000");
        bundle.putString("com.facebook.sdk.ApplicationId", "example-facebook-app");
        return bundle;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String server = System.getProperty("game.server", "");
        if (server.startsWith("http")) {
            ApiUrls.UrlPaths.setBaseUrl(server);
            ApiUrls.TrackingUrls.setTrackingBaseUrl(server);
        }
        // The store listing (a game keeps it in the store's console): what pay can sell.
        IabHelper.addProduct("gem_100", "100 gems", 990000L, "USD");
        IabHelper.addProduct("vip_month", "VIP month", 4990000L, "USD");
        // Listeners are set before init, so the status 8 that ExampleRun waits for in received
        // does reach the init status listener.
        FoyoOSSDK sdk = FoyoOSSDK.getInstance();
        sdk.setInitStatusListener((code, message) -> print("init status " + code + " " + message));
        // A plain login and a switch-account login report to different listeners, chosen by
        // UiState.loginType, so the game sets both.
        sdk.setLoginListener(new OSLoginListener() {
            public void osLoginSuccess(LoginRequest request) {
                print("login success " + request.uid + " " + request.nickName + " " + request.extra);
            }

            public void osLoginFail(String message) {
                print("login fail " + message);
            }

            public void osLoginCancel() {
                print("login cancel");
            }
        });
        sdk.setSwitchAccountListener(new OSSwitchAccountListener() {
            public void osLoginSuccess(LoginRequest request) {
                print("switch success " + request.uid + " " + request.nickName);
            }

            public void osLoginFail(String message) {
                print("switch fail " + message);
            }

            public void osLoginCancel() {
                print("switch cancel");
            }
        });
        // A failed purchase has no method of its own; its text arrives through onGpStatus.
        sdk.setPayListener(new OSPayListener() {
            public void onSuccess(PayResult result) {
                print("pay success " + result.goodsId + " " + result.platformOrderId);
            }

            public void onGpStatus(String status) {
                print("pay status " + status);
            }

            public void onCancel() {
                print("pay cancel");
            }
        });
        sdk.setLogoutListener(() -> print("logout success"));
        sdk.setCrashInfoListener((title, info) -> print("crash " + title + " " + info));
        sdk.setBindingListener(message -> print("bind failed " + message));
        // init runs only after every listener above is in place, so no early callback is lost.
        sdk.init(this);
    }

    /**
     * The event is recorded before it is printed, so received keeps every event in arrival order.
     */
    private void print(String what) {
        received.add(what);
        System.out.println("[game] " + what);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The SDK hears of the resume only after the activity's own resume work has run.
        FoyoOSSDK.getInstance().onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        FoyoOSSDK.getInstance().onPause(this);
    }

    @Override
    protected void onDestroy() {
        // The SDK is told before super.onDestroy, while the activity has not yet finished being
        // destroyed.
        FoyoOSSDK.getInstance().onDestory();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Google sign-in (request code 9002) and the Facebook callback manager get their results
        // only through this forward; without it, neither login completes.
        FoyoOSSDK.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission answers reach the SDK only through this forward, after the activity's own
        // handling.
        FoyoOSSDK.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
