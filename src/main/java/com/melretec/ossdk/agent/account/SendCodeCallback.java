/*
 * Handles the reply to a verification-code request while the caller's dialog is shown. A 200 body
 * goes to ErrorCodes.handleSendResult with type 1. Other statuses are dropped silently, and a
 * transport failure only shows ServerApi's network-error toast.
 */
package com.melretec.ossdk.agent.account;

import android.app.Dialog;
import android.content.Context;

import com.melretec.ossdk.agent.util.DialogUtil;
import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Response;

public final class SendCodeCallback implements OnResponseListener {
    final ServerApi serverApi;
    final Dialog dialog;
    final Context context;

    public SendCodeCallback(ServerApi serverApi, Dialog dialog, Context context) {
        this.serverApi = serverApi;
        this.dialog = dialog;
        this.context = context;
    }

    @Override
    public void onStart(int what) {
        DialogUtil.showDialog(dialog);
    }

    @Override
    public void onFailed(int what, Response response) {
        serverApi.onNetError();
    }

    @Override
    public void onFinish(int what) {
        DialogUtil.dismissDialog(dialog);
    }


    /**
     * 发送验证码接口
     */

    @Override
    public void onSucceed(int what, Response response) {
        int status = response.getHeaders().getResponseCode();
        if (status == 200) {
            // Type 1 separates this from the password-reset flow, which passes 0.
            ErrorCodes.handleSendResult(context, 1, response.get().toString());
        }
    }
}
