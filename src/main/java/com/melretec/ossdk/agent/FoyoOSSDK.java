/*
 * Acts as the one entry point the host game calls. It keeps the current Activity and the game's
 * listeners, starts config, ad and payment setup, and passes login, logout, payment, permission
 * and lifecycle calls on to helper classes. init must run first, because login, pay, subPay and
 * upgrade work through the activity it stores. The payment manager is built by initGooglePay,
 * which the init listener's onSuccess calls. Lifecycle calls show, hide and tear down the floating
 * menu view and start or stop the session tracker. onActivityResult hands each result to the login
 * or pay path that Config.loginType selects.
 */
package com.melretec.ossdk.agent;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;

import com.facebook.login.LoginManager;
import com.melretec.ossdk.agent.ad.FoyoADManager;
import com.melretec.ossdk.agent.account.EventReporter;
import com.melretec.ossdk.agent.account.ServerApi;
import com.melretec.ossdk.agent.pay.GooglePayManager;
import com.melretec.ossdk.agent.pay.PayManagerFactory;
import com.melretec.ossdk.agent.permission.PermissionChecker;
import com.melretec.ossdk.agent.permission.PermissionGroup;
import com.melretec.ossdk.agent.permission.PermissionList;
import com.melretec.ossdk.agent.permission.PermissionRequester;
import com.melretec.ossdk.agent.permission.PermissionSet;
import com.melretec.ossdk.agent.permission.PermissionSource;
import com.melretec.ossdk.agent.listener.OSBindingListener;
import com.melretec.ossdk.agent.listener.OSCrashInfoListener;
import com.melretec.ossdk.agent.listener.OSFoyoInitListener;
import com.melretec.ossdk.agent.listener.OSInitStatusListener;
import com.melretec.ossdk.agent.listener.OSLoginListener;
import com.melretec.ossdk.agent.listener.OSLogoutListener;
import com.melretec.ossdk.agent.listener.OSPayListener;
import com.melretec.ossdk.agent.listener.OSSwitchAccountListener;
import com.melretec.ossdk.agent.login.FacebookLoginPlugin;
import com.melretec.ossdk.agent.login.GooglePlugin;
import com.melretec.ossdk.agent.login.GooglePluginSignOutListener;
import com.melretec.ossdk.agent.login.LoginCheckCallback;
import com.melretec.ossdk.agent.login.LoginHelper;
import com.melretec.ossdk.agent.manager.ConfigManager;
import com.melretec.ossdk.agent.model.FyosRoleInfo;
import com.melretec.ossdk.agent.model.OSOrderParam;
import com.melretec.ossdk.agent.model.UserInfo;
import com.melretec.ossdk.agent.ui.OS3LoginActivity;
import com.melretec.ossdk.agent.ui.OSQuickLoginActivity;
import com.melretec.ossdk.agent.ui.OSWebActivity;
import com.melretec.ossdk.agent.ui.UiState;
import com.melretec.ossdk.agent.util.AccountUtil;
import com.melretec.ossdk.agent.util.CommonUtil;
import com.melretec.ossdk.agent.util.Config;
import com.melretec.ossdk.agent.util.DeviceInfo;
import com.melretec.ossdk.agent.util.ErrorLogger;
import com.melretec.ossdk.agent.util.LanguageUtil;
import com.melretec.ossdk.agent.util.SessionTracker;
import com.melretec.ossdk.agent.widget.FyosFloatView;
import com.melretec.ossdk.agent.widget.WebDialog;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.ironsource.mediationsdk.IronSource;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class FoyoOSSDK {
    /**
     * Lazy holder idiom: the JVM creates INSTANCE the first time getInstance touches this class,
     * and class initialization runs only once even across threads.
     */
    static final class SingletonHolder {
        private static FoyoOSSDK INSTANCE = new FoyoOSSDK();
    }

    public static FoyoOSSDK getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Stored by init; init must run before login, pay, subPay, upgrade and the IronSource
     * lifecycle calls, which all go through it.
     */
    private Activity activity;
    private OSLoginListener loginListener;
    private OSLogoutListener logoutListener;
    private OSPayListener payListener;
    private OSInitStatusListener initStatusListener;
    private OSSwitchAccountListener switchAccountListener;

    private OSCrashInfoListener crashInfoListener;
    /**
     * Created on demand by onResume or upgrade and cleared by onDestory. It is null before the
     * first resume with a signed-in user and again after destroy.
     */
    private FyosFloatView floatView;
    private GooglePayManager googlePayManager;

    private OSBindingListener bindingListener;
    /**
     * Bound to the main looper, so tasks posted through runOnMainThread run on the UI thread
     * whichever thread posts them.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    private OSFoyoInitListener osFoyoInitListener;
    /**
     * Set by upgrade and consumed by getBindingListener, so the binding listener is handed out
     * once for each upgrade.
     */
    private boolean bindingPending = false;
    private long startTime = 0;
    private boolean permissionRequested = false;

    public OSCrashInfoListener getCrashInfoListener() {
        return crashInfoListener;
    }

    public void setCrashInfoListener(OSCrashInfoListener listener) {
        crashInfoListener = listener;
    }

    /**
     * Returns the listener only on the first call after upgrade set bindingPending, and null
     * otherwise. For example, upgrade followed by two calls gives the listener and then null.
     */
    public OSBindingListener getBindingListener() {
        if (bindingPending) {
            bindingPending = false;
            return bindingListener;
        }
        return null;
    }

    public void setBindingListener(OSBindingListener listener) {
        bindingListener = listener;
    }

    /**
     * Runs on the UI thread because it may create the float view and calls lockMenu on it. With no
     * current user it reports bindFailed and leaves bindingPending unchanged.
     */
    public void upgrade() {
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                public final void run() {
                    if (AccountUtil.hasCurrentUser()) {
                        // Built here, as onResume does, when onResume has not created it yet or
                        // onDestory cleared it.
                        if (floatView == null) {
                            floatView = new FyosFloatView(activity);
                        }
                        getFloatView().lockMenu();
                        bindingPending = true;
                    } else if (bindingListener != null) {
                        bindingListener.bindFailed("please  login");
                    }
                }
            });
        }
    }

    public String getDeviceUuid() {
        return DeviceInfo.getUuid();
    }


    public OSSwitchAccountListener getSwitchAccountListener() {
        return switchAccountListener;
    }

    public void setSwitchAccountListener(OSSwitchAccountListener listener) {
        switchAccountListener = listener;
    }

    public OSInitStatusListener getInitStatusListener() {
        return initStatusListener;
    }

    public void setInitStatusListener(OSInitStatusListener initStatusListener) {
        this.initStatusListener = initStatusListener;
    }

    public void setLoginListener(OSLoginListener listener) {
        loginListener = listener;
    }

    public void setLogoutListener(OSLogoutListener listener) {
        logoutListener = listener;
    }

    public void setPayListener(OSPayListener listener) {
        payListener = listener;
    }

    public OSLoginListener getLoginListener() {
        return loginListener;
    }

    public OSLogoutListener getLogoutListener() {
        return logoutListener;
    }

    public OSPayListener getPayListener() {
        return payListener;
    }

    public OSFoyoInitListener getOsFoyoInitListener() {
        return osFoyoInitListener;
    }

    public Activity getActivity() {
        return this.activity;
    }

    private FoyoOSSDK() {
    }

    /**
     * Returns nothing; problems are reported through initStatusCallback, and setup goes on even
     * after a status code 3.
     */
    public void init(Activity activity) {
        Log.e("OSSDK", "init");
        this.activity = activity;
        // Resets the user's closing of the float view, so the next onResume may show it again.
        Config.floatClosedByUser = false;
        int gameId = CommonUtil.getInt(activity, Config.GAME_ID_KEY);
        int zoneId = CommonUtil.getInt(activity, Config.ZONE_ID_KEY);
        Config.gameId = String.valueOf(gameId);
        Config.zoneId = String.valueOf(zoneId);
        // getInt gives 0 for either id, which becomes the string "0" and raises status 3, but the
        // rest of init still runs.
        if ("0".equals(Config.gameId) || "0".equals(Config.zoneId)) {
            Log.e("OSSDK", "please config  examplesoft game id or zone id!");
            initStatusCallback(3, "examplesoft game id or zone id is empty!please check config");
        }

        // Report the init event
        EventReporter.getInstance().reportStatistic("101", null, 0);

        // initGooglePay runs only when this listener's onSuccess is called. Until then
        // googlePayManager stays null, and pay and subPay answer through onGpStatus.
        this.osFoyoInitListener = new OSFoyoInitListener() {
            public void onSuccess() {
                initGooglePay();
            }
        };

        ServerApi.getInstance().preResolveBaseHost();
        // The global config is requested now and once more 1000 ms later through mainHandler, so a
        // second attempt runs on the main thread.
        ServerApi.getInstance().requestGlobalConfig(this.activity);
        this.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                ServerApi.getInstance().requestGlobalConfig(FoyoOSSDK.this.activity);
            }
        }, 1000);

        FoyoADManager.getInstance().initAd(activity);
    }

    public void initGooglePay() {
        // The null check keeps the first manager when onSuccess fires more than once, instead of
        // replacing it.
        if (googlePayManager == null) {
            googlePayManager = PayManagerFactory.SingletonHolder.get();
        }
    }

    /**
     * A delay of 0 or less posts at once; a positive delay in milliseconds uses postDelayed. For
     * example, init's 1000 runs about a second later.
     */
    public void runOnMainThread(Runnable task, long delay) {
        if (mainHandler != null && delay > 0) {
            mainHandler.postDelayed(task, delay);
        } else if (mainHandler != null) {
            mainHandler.post(task);
        }
    }

    public FyosFloatView getFloatView() {
        return floatView;
    }

    /**
     * Does nothing when no status listener is set. A status raised inside init before
     * setInitStatusListener was called is therefore lost.
     */
    public void initStatusCallback(int responseCode, String listenerErrorMsg) {
        if (initStatusListener != null) {
            initStatusListener.callbackStatus(responseCode, listenerErrorMsg);
        }
    }

    /**
     * Opens the login screen with type 1, where login and its fallbacks use type 0; isManual is
     * false in both.
     */
    public void switchAccount(Activity activity) {
        goLogin(activity, 1, false);
    }

    /**
     * Chooses a login path on the UI thread of the activity stored by init. If config is not ready
     * it reports osLoginFail. With no saved user it opens the login screen. A VIP user with a
     * remembered password, a non-empty saved password and quick login turned on gets quick login;
     * any other VIP user gets the login screen. For a non-VIP user, the saved id and token go to
     * the server for checking.
     */
    public void login(final Activity activity) {
        Log.e("OSSDK", "login");
        UiState.loginType = 0;
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!ConfigManager.getInstance().isCanInit()) {
                    if (getLoginListener() != null) {
                        getLoginListener().osLoginFail("Failed to initialize the interface，please  wait a later");
                    }
                    return;
                }
                UserInfo userInfo = AccountUtil.getLastUser();
                if (userInfo == null) {
                    goLogin(activity, 0, false);
                    return;
                }
                if (userInfo.isVip()) {
                    // All three conditions must hold for quick login; failing any one of them, for
                    // example an empty saved password, falls back to the full login screen.
                    if (!userInfo.isRememberPwd() || AccountUtil.getSavedPassword().isEmpty() || !userInfo.isQuickLogin()) {
                        goLogin(activity, 0, false);
                        return;
                    }
                    OSQuickLoginActivity.start(activity);
                } else {
                    LoginHelper loginHelper = LoginHelper.LoginHolder.instance;
                    final Activity act = FoyoOSSDK.this.activity;
                    String userId = userInfo.getUserId();
                    String token = userInfo.getToken();
                    LoginHelper.LoginCallback callback = new LoginHelper.LoginCallback() {
                        @Override
                        public void onLoginFailed() {
                            goLogin(activity, 0, false);
                        }
                    };
                    // If the check fails, the callback opens the login screen with type 0, so a
                    // rejected saved session ends at the normal login.
                    ServerApi.getInstance().requestCheckLogin(act, userId, token, "", 4,
                            new LoginCheckCallback(loginHelper, act, callback));
                }
            }
        });
    }

    public void goLogin(Activity activity, int type, boolean isManual) {
        Log.e("OSSDK", "goLogin");
        OS3LoginActivity.start(activity, type, isManual);
    }

    /**
     * With no current user it still reports LogoutSuccess and returns, so the caller gets the same
     * callback whether or not anyone was signed in.
     */
    public void logout() {
        Log.e("OSSDK", "ossdk logout");
        UiState.loginType = 0;

        // Already logout
        if (AccountUtil.getCurrentUser() == null) {
            OSLogoutListener logoutListener = getLogoutListener();
            if (logoutListener != null) {
                logoutListener.LogoutSuccess();
            }
            return;
        }

        // Sign out from the third-party login provider
        switch (Config.loginType) {
            case 50:
                GooglePlugin googlePlugin = GooglePlugin.GooglePluginHolder.instance;
                if (googlePlugin != null && googlePlugin.signInClient != null) {
                    googlePlugin.signInClient.signOut().addOnCompleteListener(new GooglePluginSignOutListener(googlePlugin));
                }
                break;
            case 51:
                FacebookLoginPlugin facebookLoginPlugin = FacebookLoginPlugin.SingletonHolder.instance;
                if (facebookLoginPlugin != null) {
                    LoginManager.getInstance().logOut();
                }
                break;
        }

        // Clear user info
        AccountUtil.setCurrentUser(null);

        // Hide the float view
        if (floatView != null) {
            floatView.hideFloat();
        }

        // Logout callback
        OSLogoutListener logoutListener = getLogoutListener();
        if (logoutListener != null) {
            logoutListener.LogoutSuccess();
        }
        SessionTracker.stop();
    }

    /**
     * Sets pay type 1. When the manager exists, the order is handed to it on the UI thread; with
     * no stored activity, nothing is sent and no callback fires.
     */
    public void pay(final OSOrderParam oSOrderParam) {
        oSOrderParam.setPayType(1);
        Log.e("OSSDK", "pay");
        if (googlePayManager == null || oSOrderParam == null) {
            if (getPayListener() != null) {
                getPayListener().onGpStatus("google pay is not init or order param is empty!");
            }
            Log.e("OSSDK", "iPay is null or order param is empty!");
            return;
        }
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                public final void run() {
                    googlePayManager.pay(oSOrderParam);
                }
            });
        }
    }

    /**
     * Like pay, this reports through onGpStatus while Google Pay is not set up.
     */
    public void subPay(final OSOrderParam oSOrderParam) {
        // Follows the same flow as pay but with pay type 2. Both end in the same
        // googlePayManager.pay call, so the type set on the order is what tells them apart.
        oSOrderParam.setPayType(2);
        Log.e("OSSDK", "subPay");
        if (googlePayManager == null) {
            if (getPayListener() != null) {
                getPayListener().onGpStatus("google pay is not init or order param is empty!");
            }
            return;
        }
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                public final void run() {
                    googlePayManager.pay(oSOrderParam);
                }
            });
        }
    }

    public void switchLanguage(int languageSelect) {
        Log.e("OSSDK", "switchLanguage = " + languageSelect);
        // The selection is saved before applyLocale runs.
        LanguageUtil.saveLanguageSelect(languageSelect);
        LanguageUtil.applyLocale();
    }

    public void setDebug(boolean enabled) {
        Config.debugEnabled = enabled;
    }

    /**
     * Routes a result by Config.loginType. Type 50 with a Google plugin handles sign-in; 51 with a
     * Facebook plugin forwards to its callback manager; 53 with a pay manager returns that
     * manager's answer. Every other path returns false, including a successful Google sign-in.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e("OSSDK", "onActivityResult");
        if (GooglePlugin.GooglePluginHolder.instance != null && Config.loginType == 50) {
            GooglePlugin googlePlugin = GooglePlugin.GooglePluginHolder.instance;
            // Only the sign-in request code is handled here; any other code under Google login is
            // reported as a login failure.
            if (requestCode == GooglePlugin.RC_SIGN_IN) {
                GoogleSignInAccount result;
                Task<GoogleSignInAccount> signedInAccountFromIntent = GoogleSignIn.getSignedInAccountFromIntent(data);
                try {
                    // getResult throws ApiException when the sign-in task failed. That is reported
                    // through ErrorLogger, and no login request is sent.
                    result = signedInAccountFromIntent.getResult(ApiException.class);
                    GooglePlugin.GoogleUserInfo userInfo = googlePlugin.new GoogleUserInfo();
                    userInfo.displayName = result.getDisplayName();
                    userInfo.email = result.getEmail();
                    userInfo.familyName = result.getFamilyName();
                    userInfo.givenName = result.getGivenName();
                    userInfo.id = result.getId();
                    userInfo.idToken = result.getIdToken();
                    userInfo.serverAuthCode = result.getServerAuthCode();
                    userInfo.photoUrl = result.getPhotoUrl();

                    String access = "";
                    try {
                        // Builds a form-encoded body, for example id=123&idToken=abc. UTF-8 is
                        // always supported, so the catch is not expected to run.
                        access = "id=" + URLEncoder.encode(userInfo.id, "UTF-8") + "&" +
                                "idToken=" + URLEncoder.encode(userInfo.idToken, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                    // Sends login type "101" together with the plugin's own activity rather than
                    // the one stored by init.
                    ServerApi.getInstance().requestLogin(googlePlugin.activity, "101", access);
                } catch (ApiException e) {
                    e.printStackTrace();
                    ErrorLogger.notifyLoginFailure(e.toString());
                }
            } else {
                ErrorLogger.notifyLoginFailure("requestCode != RC_SIGN_IN  requestCode = " + requestCode);
            }
        } else if (FacebookLoginPlugin.SingletonHolder.instance != null && Config.loginType == 51) {
            FacebookLoginPlugin facebookLoginPlugin = FacebookLoginPlugin.SingletonHolder.instance;
            if (facebookLoginPlugin.callbackManager != null) {
                facebookLoginPlugin.callbackManager.onActivityResult(requestCode, resultCode, data);
            }
        } else if (googlePayManager != null && Config.loginType == 53) {
            return googlePayManager.onActivityResult(requestCode, resultCode, data);
        }
        return false;
    }

    // Builds the permission handler chain and starts the request
    public void requestPermission() {
        // The chain always runs requester then group. For game id 5002 it goes on to set, list and
        // source. The request starts from the activity held by PermissionChecker.
        permissionRequested = true;
        PermissionChecker permissionChecker = PermissionChecker.PermissionCheckerHolder.getInstance();
        PermissionRequester requester = PermissionRequester.getInstance();
        requester.setNextPermission(PermissionGroup.getInstance());
        if ("5002".equals(Config.gameId)) {
            PermissionGroup.getInstance().setNextPermission(PermissionSet.getInstance());
            PermissionSet.getInstance().setNextPermission(PermissionList.getInstance());
            PermissionList.getInstance().setNextPermission(PermissionSource.getInstance());
        }
        PermissionRequester.getInstance().requestPermission(permissionChecker.activity);
    }

    /**
     * Permission and IronSource steps run on every resume. Without a current user it stops there,
     * so no session tracking starts and no float view is made.
     */
    public void onResume(Activity activity) {
        Log.e("OSSDK", "onResume");

        // Request permission
        if (PermissionChecker.PermissionCheckerHolder.getInstance().shouldRequest()) {
            requestPermission();
        }

        // Every resume reaches IronSource, as every pause does.
        IronSource.onResume(this.activity);

        if (AccountUtil.getCurrentUser() == null) {
            return;
        }

        SessionTracker.start();

        // When the view is already shown nothing more is needed; the session tracker was still
        // started above.
        if (floatView != null && floatView.shown) {
            return;
        }
        if (floatView == null) {
            floatView = new FyosFloatView(activity);
        }
        // With float views disabled in config, the view is created but stays hidden.
        if (ConfigManager.getInstance().isFloatViewEnabled()) {
            FyosFloatView floatView = this.floatView;
            // Shown only if its activity is not finishing and the user has not closed it
            // (Config.floatClosedByUser).
            if ((floatView.activity == null || !floatView.activity.isFinishing()) && !Config.floatClosedByUser) {
                floatView.shown = true;
                // shown is set before the view is made visible, so a resume that follows returns
                // early at the check above.
                floatView.scheduleAutoDock();
                floatView.floatView.setVisibility(View.VISIBLE);
                floatView.windowManager.updateViewLayout(floatView.floatView, floatView.layoutParams);
            }
        }
    }

    /**
     * Hides the float view and stops the session tracker; onResume starts both again when a user
     * is signed in.
     */
    public void onPause(Activity activity) {
        Log.e("OSSDK", "onPause");
        if (floatView != null) {
            floatView.hideFloat();
        }
        SessionTracker.stop();
        IronSource.onPause(this.activity);
    }

    /**
     * Synchronized on the singleton. Pending hide callbacks are removed before the view leaves the
     * window manager, so none runs on a detached view. The menu's WebView is blanked, its history
     * cleared and the view destroyed. Dropping floatView lets the next onResume or upgrade build a
     * fresh one.
     */
    public synchronized void onDestory() {
        Log.e("OSSDK", "onDestory");
        if (floatView != null) {
            FyosFloatView floatView = this.floatView;
            floatView.handler.removeCallbacks(floatView.hideRunnable);
            floatView.windowManager.removeViewImmediate(floatView.floatView);
            if (floatView.floatMenu != null) {
                WebDialog webDialog = floatView.floatMenu;
                if (webDialog.webView != null) {
                    webDialog.webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
                    webDialog.webView.clearHistory();
                    webDialog.webView.destroy();
                }
            }
            this.floatView = null;
        }
        // Released only when isEnabled reports true. The field stays set afterwards, so
        // initGooglePay will not build a new manager.
        if (googlePayManager != null && googlePayManager.isEnabled()) {
            googlePayManager.release();
        }
        SessionTracker.stop();
    }

    /**
     * Maps the role event type to a code: 10 gives "108", 11 gives "107" and 12 gives "109". Type
     * 11 also saves the role and asks the pay manager to query inventory. Any other type logs an
     * error and is still reported, with an empty event code.
     */
    public void submitData(FyosRoleInfo fyosRoleInfo) {
        if (fyosRoleInfo == null) {
            Log.e("OSSDK", "submitData : roleInfo is null");
            return;
        }
        Log.e("OSSDK", "submitData = " + fyosRoleInfo.type);
        String eventCode = "";
        switch (fyosRoleInfo.type) {
            case 10:
                eventCode = "108";
                break;
            case 11:
                eventCode = "107";
                AccountUtil.setRoleInfo(fyosRoleInfo);
                if (googlePayManager != null) {
                    googlePayManager.queryInventory();
                }
                break;
            case 12:
                eventCode = "109";
                break;
            default:
                Log.e("OSSDK", "submit data type incorrect");
                break;
        }

        EventReporter.getInstance().reportStatistic(eventCode, fyosRoleInfo, 0);
    }

    // Show the privacy policy page
    public void showPrivacyPolicy(Activity activity) {
        // The page address goes to OSWebActivity under the key_web_url extra.
        Intent intent = new Intent(activity, OSWebActivity.class);
        String url = "https://gapi.game.example/agreement_EN.html";
        intent.putExtra("key_web_url", url);
        activity.startActivity(intent);
    }

    /**
     * Works like showPrivacyPolicy, but opens the subscription agreement page.
     */
    public void showAutomaticSubscriptionPolicy(Activity activity) {
        Intent intent = new Intent(activity, OSWebActivity.class);
        String url = "https://gapi.game.example/subscription_agreement_5011_EN.html";
        intent.putExtra("key_web_url", url);
        activity.startActivity(intent);
    }

    /**
     * Passes the result to the requester with the activity held by PermissionChecker, the same one
     * requestPermission started from, not the one stored by init.
     */
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        PermissionChecker permissionChecker = PermissionChecker.PermissionCheckerHolder.getInstance();
        PermissionRequester requester = PermissionRequester.getInstance();
        requester.onRequestPermissionsResult(permissionChecker.activity, requestCode, permissions, grantResults);
    }

    public void onCreate(Activity activity) {

    }
}
