/*
 * Completes a phone-number registration and logs the user straight in. A successful body becomes a
 * UserInfo tagged 1 that carries the mobile number and area code. It is stored in the phone and
 * quick-login records and as current user, synced and reported as statistic 103. The session then
 * starts, login success is announced, a toast is shown and every activity on the ActivityStack is
 * finished. Server rejections show a code-specific toast; rejections, non-200 statuses and
 * transport failures all reach the login listener. Only the login listener is used, whatever the
 * login screen's mode.
 */
package com.melretec.ossdk.agent.account;

import android.app.Dialog;
import android.content.Context;

import com.melretec.ossdk.agent.FoyoOSSDK;
import com.melretec.ossdk.agent.listener.OSLoginListener;
import com.melretec.ossdk.agent.manager.ActivityStack;
import com.melretec.ossdk.agent.model.UserInfo;
import com.melretec.ossdk.agent.ui.OSApplication;
import com.melretec.ossdk.agent.util.AccountUtil;
import com.melretec.ossdk.agent.util.DialogUtil;
import com.melretec.ossdk.agent.util.ErrorLogger;
import com.melretec.ossdk.agent.util.ResourceLib;
import com.melretec.ossdk.agent.util.SessionTracker;
import com.melretec.ossdk.agent.util.ToastUtil;
import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Response;

public final class PhoneRegisterCallback implements OnResponseListener {
    final ServerApi serverApi;
    final Dialog dialog;
    final Context context;
    /**
     * Stored in the record as given; unlike the email flow, there is no opt-out.
     */
    final String password;

    public PhoneRegisterCallback(ServerApi serverApi, Dialog dialog, Context context, String password) {
        this.serverApi = serverApi;
        this.dialog = dialog;
        this.context = context;
        this.password = password;
    }

    @Override
    public void onStart(int what) {
        DialogUtil.showDialog(dialog);
    }

    @Override
    public void onFailed(int what, Response response) {
        OSLoginListener loginListener = FoyoOSSDK.getInstance().getLoginListener();
        if (loginListener != null) {
            // The raw reason goes to the listener without a prefix, e.g. "response is null".
            loginListener.osLoginFail(response != null ? response.get() != null ? response.get().toString() : "o is null " : "response is null");
        }
        serverApi.onNetError();
    }

    @Override
    public void onFinish(int what) {
        DialogUtil.dismissDialog(dialog);
    }




    /**
     * 手机码注册接口
     */

    @Override
    public void onSucceed(int what, Response response) {
        int status = response.getHeaders().getResponseCode();
        if (status == 200) {
            String result = response.get().toString();
            ApiResponse resp = new ApiResponse(result);
            if (resp.isSuccess()) {
                UserInfo userInfo = new UserInfo();
                // resp.data is read directly, so a success body is expected to carry a data
                // object.
                userInfo.setUserId(resp.data.optString("userid"));
                userInfo.setPassword(password);
                userInfo.setToken(resp.data.optString("token"));
                userInfo.setEmail(resp.data.optString("email"));
                userInfo.setEmailState(resp.data.optString("email_status"));
                userInfo.setNickName(resp.data.optString("nickname"));
                userInfo.setUserType(resp.data.optString("utype"));
                userInfo.setAutoLogin(resp.data.optString("auto_login"));
                userInfo.setUnionid(resp.data.optInt("unionid"));
                userInfo.setAreaCode(resp.data.optString("phone_code"));
                userInfo.setPhoneNum(resp.data.optString("mobile"));
                // Tag 1 matches the phone branch of ServerApi.requestAccountLogin, which also tags
                // records with the login type.
                userInfo.setTag(1);
                AccountUtil.addPhoneRecord(userInfo);
                AccountUtil.addQuickRecord(userInfo);
                AccountUtil.saveCurrentUser(userInfo);
                AccountUtil.syncUser(userInfo);
                EventReporter.getInstance().reportStatistic("103", null, 0);
                SessionTracker.start();
                // Login success is announced before the toast and before the stacked activities
                // are finished.
                ErrorLogger.notifyLoginSuccess();

                ToastUtil.showToast(OSApplication.sContext.getString(ResourceLib.getStringId("fyos_phone_register_success")));
                ActivityStack.finishAllActivities();
            } else {
                //解析手机登录返回的错误信息
                if (resp.code == -2301) {
                    //手机号格式错误
                    ToastUtil.showToast(OSApplication.sContext.getString(ResourceLib.getStringId("fyos_phone_num_error")));
                } else if (resp.code == -2302) {
                    //手机号已经存在
                    ToastUtil.showToast(OSApplication.sContext.getString(ResourceLib.getStringId("fyos_phone_num_registered")));
                } else {
                    // -2301 (bad number) and -2302 (already registered) get phone-specific texts;
                    // every other code shows the mapped server message.
                    ToastUtil.showToast(ErrorCodes.getErrorMessage(resp.code));
                }
                // The listener always receives the mapped message, even when a phone-specific
                // toast was shown.
                OSLoginListener loginListener = FoyoOSSDK.getInstance().getLoginListener();
                if (loginListener != null) {
                    loginListener.osLoginFail(ErrorCodes.getErrorMessage(resp.code));
                }
            }
        } else {
            OSLoginListener loginListener = FoyoOSSDK.getInstance().getLoginListener();
            if (loginListener != null) {
                // For example, status 500 yields "netWork error code = 500".
                String message = "netWork error code = " + status;
                loginListener.osLoginFail(message);
            }
        }
    }
}
