/*
 * Handles the reply to a password-reset request while the caller's loading dialog is shown. A 200
 * reply is passed whole to ErrorCodes.handleSendResult with type 0, which decides what the user
 * sees. Any other status shows a reset-failure toast. A transport failure is reported to the login
 * or switch-account listener chosen by loginType and then shows ServerApi's network-error toast.
 */
package com.melretec.ossdk.agent.account;

import android.app.Activity;
import android.app.Dialog;
import android.util.Log;

import com.melretec.ossdk.agent.FoyoOSSDK;
import com.melretec.ossdk.agent.listener.OSLoginListener;
import com.melretec.ossdk.agent.listener.OSSwitchAccountListener;
import com.melretec.ossdk.agent.ui.OS3LoginActivity;
import com.melretec.ossdk.agent.ui.OSApplication;
import com.melretec.ossdk.agent.util.Config;
import com.melretec.ossdk.agent.util.DialogUtil;
import com.melretec.ossdk.agent.util.ResourceLib;
import com.melretec.ossdk.agent.util.ToastUtil;
import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Response;

public final class ForgetPwdCallback implements OnResponseListener {
    final ServerApi serverApi;
    final Dialog dialog;
    final Activity activity;

    public ForgetPwdCallback(ServerApi serverApi, Dialog dialog, Activity activity) {
        this.serverApi = serverApi;
        this.dialog = dialog;
        this.activity = activity;
    }

    @Override
    public void onStart(int what) {
        DialogUtil.showDialog(dialog);
    }

    @Override
    public void onFailed(int what, Response response) {
        // For example, a null response yields "net err=response is null".
        String message = "net err=" + (response != null ? response.get() != null ? response.get().toString() : "o is null " : "response is null");
        OSLoginListener loginListener = FoyoOSSDK.getInstance().getLoginListener();
        if (OS3LoginActivity.loginType == 0) {
            if (loginListener != null) {
                loginListener.osLoginFail(message);
            }
        } else {
            OSSwitchAccountListener switchAccountListener = FoyoOSSDK.getInstance().getSwitchAccountListener();
            if (switchAccountListener != null) {
                switchAccountListener.osLoginFail(message);
            }
        }
        serverApi.onNetError();
    }

    @Override
    public void onFinish(int what) {
        DialogUtil.dismissDialog(dialog);
    }




    /**
     * 重置密码接口
     */

    @Override
    public void onSucceed(int what, Response response) {
        int status = response.getHeaders().getResponseCode();
        if (status == 200) {
            if (Config.debugEnabled) {
                Log.i("OSSDK", "requestForgetPwd onSucceed result: " + response.get());
            }
            // Type 0 marks the reset flow; SendCodeCallback passes 1 to the same helper. The body
            // string is handed over without being parsed here.
            ErrorCodes.handleSendResult(activity, 0, response.get().toString());
        } else {
            String message = "reset password fail!";
            Log.e("OSSDK", message);
            // The message is resolved through the application context rather than the stored
            // activity, and it is shown with the custom toast.
            ToastUtil.showCustomToast(OSApplication.sContext.getResources().getString(ResourceLib.getStringId("fyos_reset_pwd_fail")));
        }
    }
}
