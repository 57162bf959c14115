package com.melretec.ossdk.agent.js;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import com.melretec.ossdk.agent.FoyoOSSDK;
import com.melretec.ossdk.agent.listener.OSBindingListener;
import com.melretec.ossdk.agent.widget.WebDialog;

/**
 * Added to the SDK's web pages as window.OSJs. Pages call it on the web view's own thread, so
 * screen work is posted to the UI thread.
 */
public final class OSJs {
    private Activity context;
    /**
     * Set only for the float menu; null in OSWebActivity.
     */
    private WebDialog dialog;

    public void setContext(Activity context) {
        this.context = context;
    }

    public void setDialog(WebDialog dialog) {
        this.dialog = dialog;
    }

    /**
     * Closes the float menu, or the web page when the bridge belongs to OSWebActivity.
     */
    @JavascriptInterface
    public void close() {
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (dialog != null) {
                    dialog.dismiss();
                } else {
                    context.finish();
                }
            }
        });
    }

    /**
     * The upgrade page (opened by FoyoOSSDK.upgrade) reports a failed bind to the game.
     */
    @JavascriptInterface
    public void bindFailed(String msg) {
        OSBindingListener listener = FoyoOSSDK.getInstance().getBindingListener();
        if (listener != null) {
            listener.bindFailed(msg);
        }
    }
}
