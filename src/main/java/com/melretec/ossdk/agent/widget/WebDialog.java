/*
 * Dialog hosting a WebView that loads the url field when shown. onCreate sizes the window
 * according to screen orientation and finds the WebView, loading spinner, error layout, and retry
 * and close controls. It also exposes an OSJs bridge to page scripts. The WebViewClient drives the
 * spinner, swaps to the error layout on load failures, and can run a one-shot page script after a
 * load. Loading starts in show, which must follow onCreate.
 */
package com.melretec.ossdk.agent.widget;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.melretec.ossdk.agent.js.OSJs;
import com.melretec.ossdk.agent.ui.OSApplication;
import com.melretec.ossdk.agent.util.CommonUtil;
import com.melretec.ossdk.agent.util.Logger;
import com.melretec.ossdk.agent.util.ResourceLib;

public final class WebDialog extends Dialog {

    public WebView webView;
    /**
     * The page loaded by show and again by RetryClickListener; it is package-visible so that
     * listener can read it.
     */
    String url = "";
    private Activity activity;
    private ImageView loadingView;
    private ImageView closeButton;
    /**
     * Package-visible so RetryClickListener can hide it again on retry.
     */
    LinearLayout errorView;
    private TextView retryButton;
    private OSJs jsBridge;
    /**
     * When true, the next finished page load calls the page's __openUpgradeType__ function, and
     * the flag is then cleared.
     */
    boolean needsUpgradeScript;

    public WebDialog(@NonNull Activity context, int themeResId) {
        super(context, themeResId);
        activity = context;
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hides the status bar for this dialog's window.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        this.setCancelable(true);
        this.setCanceledOnTouchOutside(true);
        // Has to precede setContentView on the next line.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(LayoutInflater.from(activity).inflate(ResourceLib.getLayoutId("fyos_view_web"), null));
        DisplayMetrics dm=new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        int w = dm.widthPixels;
        int h = dm.heightPixels;
        // Portrait (taller than wide): centred, with width reduced by 420dp and height set to half
        // the screen plus 500dp. Landscape: left-aligned and full height, with width set to half
        // the screen plus 120dp. For example, on a 2400x1080 screen where 120dp is 360 pixels, the
        // width is 1560 and the height is 1080.
        if(h>w){
            lp.width = w - CommonUtil.dip2px(activity, 420);
            lp.height = h/2 + CommonUtil.dip2px(activity, 500);
            lp.gravity =  Gravity.CENTER;
        } else {
            lp.width = w/2 + CommonUtil.dip2px(activity, 120);
            lp.height = h;
            lp.gravity = Gravity.LEFT;
        }
        lp.alpha = 1.0f;
        // No dimming is applied, so the activity underneath stays fully visible.
        lp.dimAmount = 0.0f; // dim
        getWindow().setAttributes(lp);
        getWindow().setWindowAnimations(ResourceLib.getStyleId("FyosDialogWindowAnim"));
        // Views are looked up only after setContentView; earlier lookups would return null.
        webView = (WebView) findViewById(ResourceLib.getViewID("wv_container"));
        loadingView = (ImageView) findViewById(ResourceLib.getViewID("iv_loading"));
        errorView = (LinearLayout) findViewById(ResourceLib.getViewID("lin_net_error"));
        retryButton = (TextView)findViewById(ResourceLib.getViewID("tv_retry"));
        closeButton = (ImageView) findViewById(ResourceLib.getViewID("close_self"));
        // The bridge gets the activity and this dialog so that page calls can act on them.
        jsBridge = new OSJs();
        jsBridge.setContext(activity);
        jsBridge.setDialog(this);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDefaultTextEncodingName("UTF-8");
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        // Page scripts reach the bridge's exposed methods through the global name OSJs.
        this.webView.addJavascriptInterface(jsBridge, "OSJs");

        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setDefaultTextEncodingName("utf-8"); //设置编码格式
        this.webView.setWebChromeClient(chromeClient);
        this.webView.setWebViewClient(webViewClient);
        this.webView.setBackgroundResource(ResourceLib.getColorId("fyos_base_background"));
        // 点击事件
        this.retryButton.setOnClickListener(new RetryClickListener(this));
        this.closeButton.setOnClickListener(new CloseClickListener(this));
    }

    /**
     * Mostly default behaviour. The custom-view, title and icon callbacks are empty, so requests
     * to show a custom view, such as fullscreen video, are not acted on.
     */
    private WebChromeClient chromeClient = new WebChromeClient() {
        @Override
        public Bitmap getDefaultVideoPoster() {
            return super.getDefaultVideoPoster();
        }

        @Override
        public void onHideCustomView() {
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            return super.onJsAlert(view, url, message, result);
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
            return super.onJsConfirm(view, url, message, result);
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
            return super.onJsPrompt(view, url, message, defaultValue, result);
        }

        @Override
        public View getVideoLoadingProgressView() {
            return super.getVideoLoadingProgressView();
        }

        @Override
        public void onReceivedIcon(WebView view, Bitmap icon) {
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
        }
    };

    private final WebViewClient webViewClient = new WebViewClient() {
        // Shows the spinner and starts its rotation each time a navigation starts.
        public final void onPageStarted(WebView view, String url, Bitmap favicon) {
            loadingView.setVisibility(View.VISIBLE);
            Animation rotateAnimation = AnimationUtils
                    .loadAnimation(activity, ResourceLib.getAnimId("fyos_rotate_animation"));
            loadingView.startAnimation(rotateAnimation);
        }

        public final void onPageFinished(WebView view, String url) {
            loadingView.setVisibility(View.GONE);
            // clearAnimation is needed as well as GONE so that the rotation actually stops.
            loadingView.clearAnimation();
            if (WebDialog.this.needsUpgradeScript) {
                // Above API 19 the script runs through evaluateJavascript and its result is
                // ignored. On API 19 and below it runs through a javascript: url instead.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                    WebDialog.this.webView.evaluateJavascript("javascript:__openUpgradeType__()",
                            new ValueCallback() {
                                public final void onReceiveValue(Object value) {
                                }
                            });
                } else {
                    WebDialog.this.webView.loadUrl("javascript:__openUpgradeType__()");
                }
                // Cleared after one run so that later page loads do not call the function again.
                WebDialog.this.needsUpgradeScript = false;
            }

        }

        public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // On API 23 and later, the request-based overload below handles errors, and its super
            // call passes main-frame errors back here. Returning early keeps them from being
            // handled twice.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                return;
            }
            webView.setVisibility(View.GONE);
            errorView.setVisibility(View.VISIBLE);
        }

        public final void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            // Any error reported through this overload replaces the page with the error layout
            // until retry is pressed.
            webView.setVisibility(View.GONE);
            errorView.setVisibility(View.VISIBLE);
        }


        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
            // Default handling cancels the load when the certificate check fails.
            super.onReceivedSslError(view, handler, error);
        }

        public final boolean shouldOverrideUrlLoading(WebView view, String url) {
            // The url is loaded in this same WebView, so links stay inside the dialog.
            view.loadUrl(url);
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Nullable
        public final WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            return super.shouldInterceptRequest(view, request);
        }
    };

    @Override
    public void show() {
        // super.show runs onCreate on the first show, so webView exists before loadUrl is called.
        super.show();
        webView.loadUrl(url);
        Logger.logDebug("load float url : " + url);
        // Set after showing, this overrides the outside-touch setting from onCreate, so only the
        // close icon or the back key closes the dialog.
        setCanceledOnTouchOutside(false);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }
}
