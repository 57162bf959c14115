/*
 * Relays an order-creation reply to an OrderCallback. A success body yields the order id and goods
 * id. A server error code, a non-200 status or a transport failure each arrive as a single onError
 * string. No dialog is involved, so onStart and onFinish do nothing; a transport failure also
 * shows ServerApi's network-error toast.
 */
package com.melretec.ossdk.agent.account;

import android.util.Log;

import com.melretec.ossdk.agent.util.Config;
import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Response;

public final class CreateOrderCallback implements OnResponseListener {
    final ServerApi serverApi;
    final ServerApi.OrderCallback callback;

    public CreateOrderCallback(ServerApi serverApi, ServerApi.OrderCallback callback) {
        this.serverApi = serverApi;
        this.callback = callback;
    }

    @Override
    public void onStart(int what) {
    }

    @Override
    public void onFailed(int what, Response response) {
        if (callback != null) {
            // Prefixes the reason, e.g. a null response becomes "service   err:response is null".
            callback.onError("service   err:" + (response != null ? response.get() != null ? response.get().toString() : "o is null " : "response is null"));
        }
        serverApi.onNetError();
    }

    @Override
    public void onFinish(int what) {
    }


    /**
     * 创建订单
     */

    @Override
    public void onSucceed(int what, Response response) {
        int status = response.getHeaders().getResponseCode();
        if (status == 200) {
            if (Config.debugEnabled) {
                Log.i("OSSDK", "requestCreateOrder onSucceed result: " + response.get());
            }
            String result = response.get().toString();
            ApiResponse apiResponse = new ApiResponse(result);
            if (apiResponse.isSuccess()) {
                // Both ids come from the success body and are handed on together; with a null
                // callback the result is dropped.
                String oid = apiResponse.getString("oid");
                String goodsId = apiResponse.getString("goods_id");
                if (callback != null) {
                    callback.onSuccess(oid, goodsId);
                }
            } else {
                if (callback != null) {
                    callback.onError(ErrorCodes.getErrorMessage(apiResponse.code));
                }
            }
        } else {
            String message = "A network exception occurred while the order was being created！";
            Log.e("OSSDK", message);
            if (callback != null) {
                // Carries the HTTP status, e.g. 404 gives "net err code:404,please a later again".
                callback.onError("net err code:" + response.getHeaders().getResponseCode() + ",please a later again");
            }
        }
    }
}
