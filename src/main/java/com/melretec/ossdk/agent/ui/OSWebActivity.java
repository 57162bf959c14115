/*
 * Hosts a WebView that opens the URL passed in the "key_web_url" intent extra and gives the page
 * an OSJs object bound to this activity. The WebViewClient shows a spinning icon while a page
 * loads and swaps the WebView for an error layout when the main page fails. The retry button
 * reloads the same URL, the close icon finishes the activity, and onDestroy clears the WebView and
 * then destroys it.
 */
package com.melretec.ossdk.agent.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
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

import androidx.annotation.Nullable;

import com.melretec.ossdk.agent.js.OSJs;
import com.melretec.ossdk.agent.util.ResourceLib;

public class OSWebActivity extends Activity {
    private ImageView loadingIcon;
    private ImageView closeIcon;
    LinearLayout errorLayout;
    WebView webView;
    private TextView retryButton;
    /**
     * Kept so that retry can reload the same address the intent supplied.
     */
    String url = "";
    /**
     * Holds this activity for the anonymous listeners and clients, which use it to load the
     * animation and to finish.
     */
    Activity activity;
    /**
     * Title, icon and custom-view callbacks do nothing. The three JS dialog handlers return false,
     * which leaves alerts, confirms and prompts to WebView's default handling.
     */
    private WebChromeClient chromeClient = new WebChromeClient() {
        @Override
        public void onReceivedTitle(WebView view, String title) {
        }

        @Override
        public void onReceivedIcon(WebView view, Bitmap icon) {
        }

        @Override
        public Bitmap getDefaultVideoPoster() {
            return super.getDefaultVideoPoster();
        }

        @Override
        public View getVideoLoadingProgressView() {
            return super.getVideoLoadingProgressView();
        }


        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
        }

        @Override
        public void onHideCustomView() {
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            return false;
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
            return false;
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue,
                                  JsPromptResult result) {
            return false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features have to be requested before setContentView, which is why this comes
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        activity = this;
        setContentView(ResourceLib.getLayoutId("fyos_view_web"));
        webView = (WebView) findViewById(ResourceLib.getViewID("wv_container"));
        loadingIcon = (ImageView) findViewById(ResourceLib.getViewID("iv_loading"));
        closeIcon = (ImageView) findViewById(ResourceLib.getViewID("close_self"));
        errorLayout = (LinearLayout) findViewById(ResourceLib.getViewID("lin_net_error"));
        retryButton = (TextView) findViewById(ResourceLib.getViewID("tv_retry"));

        OSJs exposeObj = new OSJs();
        exposeObj.setContext(activity);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDefaultTextEncodingName("UTF-8");
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        // The page's scripts reach this object as the global "OSJs"; it was given this activity as
        // its context just above.
        webView.addJavascriptInterface(exposeObj, "OSJs");
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setDefaultTextEncodingName("utf-8");
        webView.setWebChromeClient(chromeClient);
        // webViewClient is declared below onCreate, but as a field initializer it is already built
        // when the activity is constructed, so it is not null here.
        webView.setWebViewClient(webViewClient);


        Intent intent = getIntent();
        if(intent != null) {
            url = intent.getStringExtra("key_web_url");
            webView.loadUrl(url);

        }

        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Visibility is restored before reloading, so if the load fails again,
                // onReceivedError hides the WebView once more.
                webView.setVisibility(View.VISIBLE);
                errorLayout.setVisibility(View.GONE);
                webView.loadUrl(url);
            }
        });

        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.finish();
            }
        });

    }
    private final WebViewClient webViewClient = new WebViewClient() {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Every page start, including redirects and retries, restarts the rotation;
            // onPageFinished hides the icon and clears the animation.
            loadingIcon.setVisibility(View.VISIBLE);
            Animation animation = AnimationUtils.loadAnimation(activity,ResourceLib.getAnimId("fyos_rotate_animation"));
            loadingIcon.startAnimation(animation);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            loadingIcon.setVisibility(View.GONE);
            loadingIcon.clearAnimation();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                //6.0以上的错误回执交给onReceivedError处理
                return;
            }
            // Below M this older callback is the only error report, so it alone switches to the
            // error layout, and it does so for any failing URL.
            webView.setVisibility(View.GONE);
            errorLayout.setVisibility(View.VISIBLE);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            // Only a failed page shows the error view, not a failed image or script on it.
            if (!request.isForMainFrame()) {
                return;
            }
            // Same swap as the older callback: the WebView is hidden until retry makes it visible
            // again.
            webView.setVisibility(View.GONE);
            errorLayout.setVisibility(View.VISIBLE);
        }

        @Nullable
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            return super.shouldInterceptRequest(view, request);
        }

        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
            // Calling super keeps WebView's default response to certificate errors, which cancels
            // the load.
            super.onReceivedSslError(view, handler, error);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return super.shouldOverrideUrlLoading(view, url);
        }
    };
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            // Loading an empty page and clearing history replace the current content before
            // destroy releases the WebView.
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webView.clearHistory();
            webView.destroy();
        }
        super.onDestroy();
    }

}
