/*
 * Adapts a queued request to ServerApi.ResultCallback, which learns only success or a failure
 * text. A 200 reply whose body reports success calls onSuccess. A server error code becomes its
 * mapped message, and a non-200 status becomes a fixed network message. A transport failure passes
 * the raw reason and also shows ServerApi's network-error toast. The caller's dialog is shown and
 * dismissed around the request.
 */
package com.melretec.ossdk.agent.account;

import android.app.Dialog;

import com.melretec.ossdk.agent.util.DialogUtil;
import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Response;

public final class ResultCallbackListener implements OnResponseListener {
    final ServerApi serverApi;
    final Dialog dialog;
    final ServerApi.ResultCallback callback;

    public ResultCallbackListener(ServerApi serverApi, Dialog dialog, ServerApi.ResultCallback callback) {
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
            // A null response, which ServerApi.addRequest sends when no network is available,
            // gives "response is null".
            callback.onFailure(response != null ? response.get() != null ? response.get().toString() : "o is null " : "response is null");
        }
        serverApi.onNetError();
    }

    @Override
    public void onFinish(int what) {
        DialogUtil.dismissDialog(dialog);
    }

    @Override
    public void onSucceed(int what, Response response) {
        int status = response.getHeaders().getResponseCode();
        if (status == 200) {
            String result = response.get().toString();
            ApiResponse apiResponse = new ApiResponse(result);
            if (apiResponse.isSuccess()) {
                if (callback != null) {
                    callback.onSuccess();
                }
            } else {
                if (callback != null) {
                    // The error text is computed only when a callback is present.
                    String msg = ErrorCodes.getErrorMessage(apiResponse.code);
                    callback.onFailure(msg);
                }
            }
        } else {
            if (callback != null) {
                callback.onFailure("network error！");
            }
        }
    }
}
