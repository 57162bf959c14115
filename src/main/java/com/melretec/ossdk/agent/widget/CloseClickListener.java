/*
 * Click handler that closes the WebDialog it was built with, used for the dialog's close icon.
 */
package com.melretec.ossdk.agent.widget;

import android.view.View;

final   class CloseClickListener implements View.OnClickListener {
    final WebDialog dialog;

    CloseClickListener(WebDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        dialog.dismiss();
    }
}
