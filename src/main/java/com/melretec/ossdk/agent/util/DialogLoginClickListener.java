/*
 * Handles a click by opening a webmail page, picked from the domain in the given email, with
 * whatever app views web links. It then calls ErrorLogger.notifyLoginSuccess, ActivityStack.init
 * and finishAll, as the close listener does.
 */
package com.melretec.ossdk.agent.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.melretec.ossdk.agent.manager.ActivityStack;

public final class DialogLoginClickListener implements View.OnClickListener {
    final Context context;

    final String email;

    public DialogLoginClickListener(final Context context, final String email) {
        this.context = context;
        this.email = email;
    }

    @Override
    public final void onClick(View v) {
        // 根据邮箱类型打开对应的网页邮箱

        String link = "http://mail.google.com/";
        if (this.email.contains("@gmail")) {
            link = "http://mail.google.com/";
        }else if (this.email.contains("@outlook")) {
            link = "http://login.live.com/";
        }else if (this.email.contains("@yahoo")) {
            link = "http://login.yahoo.com/";
        }else if (this.email.contains("@icloud")) {
            link = "http://www.icloud.com/";
        }

        Uri uri = Uri.parse(link);
        context.startActivity(new Intent(Intent.ACTION_VIEW, uri));

        ErrorLogger.notifyLoginSuccess();
        ActivityStack.init();
        ActivityStack.finishAll();


    }
}
