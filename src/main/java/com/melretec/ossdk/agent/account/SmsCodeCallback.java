/*
 * Turns the reply to an SMS code request into a SmsCallback result while the caller's dialog is
 * shown. Success passes the serial from the body, and a server error code passes its mapped
 * message. A non-200 status passes "netWork". A transport failure passes the raw reason, followed
 * by ServerApi's network-error toast.
 */
package com.melretec.ossdk.agent.account;

import android.app.Dialog;
import android.util.Log;

import com.melretec.ossdk.agent.util.Config;
import com.melretec.ossdk.agent.util.DialogUtil;
import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Response;

public final class SmsCodeCallback implements OnResponseListener {
    final ServerApi serverApi;
    final Dialog dialog;
    final ServerApi.SmsCallback callback;

    public SmsCodeCallback(ServerApi serverApi, Dialog dialog, ServerApi.SmsCallback callback) {
        this.serverApi = serverApi;
        this.dialog = dialog;
        this.callback = callback;
    }

    @Override
    public void onStart(int what) {
        DialogUtil.showDialog(dialog);
    }

    @Override
    public void onFailed(int what, Response response) {
        if (callback != null) {
            // For example, a response with no body passes "o is null ".
            callback.onFailure(response != null ? response.get() != null ? response.get().toString() : "o is null " : "response is null");
        }
        serverApi.onNetError();
    }

    @Override
    public void onFinish(int what) {
        DialogUtil.dismissDialog(dialog);
    }




    /**
     * 请求手机验证码接口
     */

    @Override
    public void onSucceed(int what, Response response) {
        int status = response.getHeaders().getResponseCode();
        if (status == 200) {
            if (Config.debugEnabled) {
                Log.i("OSSDK", "request onSucceed result: " + response.get());
            }
            String result = response.get().toString();
            ApiResponse apiResponse = new ApiResponse(result);
            if (apiResponse.isSuccess()) {
                // optString returns "" if the server left the field out, so a callback may receive
                // an empty serial as a success value.
                String serial = apiResponse.data.optString("serial");
                if (callback != null) {
                    callback.onSuccess(serial);
                }
            } else {
                //手机验证码请求失败
                if (callback != null) {
                    // The mapped text for the server's code is passed on; the raw body is not.
                    callback.onFailure(ErrorCodes.getErrorMessage(apiResponse.code));
                }
            }
        } else {
            if (callback != null) {
                callback.onFailure("netWork");
            }
        }
    }
}
