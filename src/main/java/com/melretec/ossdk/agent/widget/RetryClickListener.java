/*
 * Click handler for the WebDialog's retry button: it brings the WebView back, hides the network
 * error layout and reloads the dialog's current url.
 */
package com.melretec.ossdk.agent.widget;

import android.view.View;

final class RetryClickListener implements View.OnClickListener {
    final WebDialog dialog;

    RetryClickListener(WebDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        this.dialog.webView.setVisibility(View.VISIBLE);
        this.dialog.errorView.setVisibility(View.GONE);
        this.dialog.webView.loadUrl(this.dialog.url);
    }
}
