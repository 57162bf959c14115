/*
 * Calls ErrorLogger.notifyLoginSuccess, then ActivityStack.init and ActivityStack.finishAll, in
 * that order, when the view is clicked.
 */
package com.melretec.ossdk.agent.util;

import android.view.View;

import com.melretec.ossdk.agent.manager.ActivityStack;

public final class DialogCloseClickListener implements View.OnClickListener {
    @Override
    public final void onClick(View v) {

        ErrorLogger.notifyLoginSuccess();
        ActivityStack.init();
        ActivityStack.finishAll();
    }

}
