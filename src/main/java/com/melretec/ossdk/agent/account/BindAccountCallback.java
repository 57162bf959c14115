/*
 * Handles the server's reply to a request whose success is treated as a login. While the request
 * runs, the caller's loading dialog is shown. A successful body becomes a UserInfo built from
 * userid, token, nickname, unionid and email. That user is saved as current, synced and reported
 * as statistic 105, the session tracker is started, and the activity is then handed to
 * ErrorLogger.loginOrUpgrade. A transport failure goes to the login or switch-account listener,
 * picked by OS3LoginActivity.loginType, and then to ServerApi's shared network-error toast.
 */
package com.melretec.ossdk.agent.account;

import android.app.Activity;
import android.app.Dialog;

import com.melretec.ossdk.agent.FoyoOSSDK;
import com.melretec.ossdk.agent.listener.OSLoginListener;
import com.melretec.ossdk.agent.listener.OSSwitchAccountListener;
import com.melretec.ossdk.agent.model.UserInfo;
import com.melretec.ossdk.agent.ui.OS3LoginActivity;
import com.melretec.ossdk.agent.util.AccountUtil;
import com.melretec.ossdk.agent.util.DialogUtil;
import com.melretec.ossdk.agent.util.ErrorLogger;
import com.melretec.ossdk.agent.util.SessionTracker;
import com.melretec.ossdk.agent.util.ToastUtil;
import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Response;

public final class BindAccountCallback implements OnResponseListener {
    /**
     * Only onNetError is used from this, to show the shared network-error toast.
     */
    final ServerApi serverApi;
    final Dialog dialog;
    /**
     * Passed to ErrorLogger.loginOrUpgrade once a successful login has been stored.
     */
    final Activity activity;

    public BindAccountCallback(ServerApi serverApi, Dialog dialog, Activity activity) {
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

        // Builds a readable reason even when no response exists: a null response gives
        // "onFailedresponse is null", and a response with a null body gives "onFailedo is null ".
        String message = "onFailed" + (response != null ? response.get() != null ? response.get().toString() : "o is null " : "response is null");

        OSLoginListener loginListener = FoyoOSSDK.getInstance().getLoginListener();
        // loginType 0 on the login screen sends the message to the login listener; any other value
        // sends it to the switch-account listener. Either listener may be unset, in which case
        // nobody is told.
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
        // The toast follows the listener call, whichever branch ran.
        serverApi.onNetError();
    }

    @Override
    public void onFinish(int what) {
        DialogUtil.dismissDialog(dialog);
    }

    @Override
    public void onSucceed(int what, Response response) {
        // Only HTTP 200 bodies are parsed. Any other status goes to
        // ErrorLogger.notifyLoginFailure, e.g. 502 gives "netWork error code = 502".
        int status = response.getHeaders().getResponseCode();
        if (status == 200) {
            String result = response.get().toString();
            ApiResponse apiResponse = new ApiResponse(result);
            // isSuccess reflects the result code inside the body, which is separate from the HTTP
            // status checked above.
            if (apiResponse.isSuccess()) {
                UserInfo userInfo = new UserInfo();
                userInfo.setUserId(apiResponse.getString("userid"));
                userInfo.setToken(apiResponse.getString("token"));
                userInfo.setNickName(apiResponse.getString("nickname"));
                userInfo.setUnionid(apiResponse.getInt("unionid"));
                userInfo.setEmail(apiResponse.getString("email"));
                // The user is saved and synced before the statistic is sent and the session
                // starts, and loginOrUpgrade runs only after all of these.
                AccountUtil.saveCurrentUser(userInfo);
                AccountUtil.syncUser(userInfo);
                EventReporter.getInstance().reportStatistic("105", null, 0);
                SessionTracker.start();
            } else {
                // A rejection shows the mapped message and reports the code. The return skips
                // loginOrUpgrade, so that call happens only for a stored login.
                ToastUtil.showToast(ErrorCodes.getErrorMessage(apiResponse.code));
                ErrorCodes.notifyLoginFailure(apiResponse.code);
                return;
            }
            ErrorLogger.loginOrUpgrade(activity);
        } else {
            ErrorLogger.notifyLoginFailure("netWork error code = " + status);
        }
    }
}
