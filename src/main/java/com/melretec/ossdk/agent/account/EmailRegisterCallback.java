/*
 * Finishes an email registration. While the request runs, the caller's loading dialog is shown. A
 * successful body becomes a UserInfo, which is added to the user and quick-login records, saved as
 * current, synced and reported as statistic 103, and the session is started. A fixed-size success
 * dialog is then built and shown, and its login button carries the registered email. Server
 * rejections show a toast chosen by error code and report the code through
 * ErrorCodes.notifyLoginFailure. Transport failures reach the login or switch-account listener and
 * then ServerApi's network-error toast.
 */
package com.melretec.ossdk.agent.account;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.melretec.ossdk.agent.FoyoOSSDK;
import com.melretec.ossdk.agent.listener.OSLoginListener;
import com.melretec.ossdk.agent.listener.OSSwitchAccountListener;
import com.melretec.ossdk.agent.model.UserInfo;
import com.melretec.ossdk.agent.ui.OS3LoginActivity;
import com.melretec.ossdk.agent.ui.OSApplication;
import com.melretec.ossdk.agent.util.AccountUtil;
import com.melretec.ossdk.agent.util.CommonUtil;
import com.melretec.ossdk.agent.util.Config;
import com.melretec.ossdk.agent.util.DialogCloseClickListener;
import com.melretec.ossdk.agent.util.DialogLoginClickListener;
import com.melretec.ossdk.agent.util.DialogUtil;
import com.melretec.ossdk.agent.util.ResourceLib;
import com.melretec.ossdk.agent.util.SessionTracker;
import com.melretec.ossdk.agent.util.ToastUtil;
import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Response;

public final class EmailRegisterCallback implements OnResponseListener {
    final ServerApi serverApi;
    final Dialog dialog;
    final Activity activity;
    /**
     * The password typed at registration; it goes into the stored record only when savePassword is
     * true.
     */
    final String password;
    final boolean savePassword;

    public EmailRegisterCallback(ServerApi serverApi, Dialog dialog, Activity activity, String password, boolean savePassword) {
        this.serverApi = serverApi;
        this.dialog = dialog;
        this.activity = activity;
        this.password = password;
        this.savePassword = savePassword;
    }

    @Override
    public void onStart(int what) {
        DialogUtil.showDialog(dialog);
    }

    @Override
    public void onFailed(int what, Response response) {
        // A null response yields "net errresponse is null". The listener is chosen by loginType,
        // as in BindAccountCallback.
        String message = "net err" + (response != null ? response.get() != null ? response.get().toString() : "o is null " : "response is null");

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
     * 注册接口
     */

    @Override
    public void onSucceed(int what, Response response) {
        if (Config.debugEnabled) {
            Log.i("OSSDK", "requestEmailRegister onSucceed result: " + response.get());
        }
        String result = response.get().toString();
        ApiResponse apiResponse = new ApiResponse(result);
        if (apiResponse.isSuccess()) {
            UserInfo userInfo = new UserInfo();
            userInfo.setUserId(apiResponse.data.optString("userid"));
            // When the user opted out of saving, an empty string is stored, so in that case the
            // records do not keep the typed password.
            if (savePassword) {
                userInfo.setPassword(password);
            } else {
                userInfo.setPassword("");
            }
            userInfo.setToken(apiResponse.data.optString("token"));
            userInfo.setEmail(apiResponse.data.optString("email"));
            userInfo.setEmailState(apiResponse.data.optString("email_status"));
            userInfo.setNickName(apiResponse.data.optString("nickname"));
            userInfo.setUserType(apiResponse.data.optString("utype"));
            userInfo.setAutoLogin(apiResponse.data.optString("auto_login"));
            userInfo.setUnionid(apiResponse.data.optInt("unionid"));
            // The user record and the quick-login record receive the same UserInfo, and both are
            // written before the current user is saved and synced.
            AccountUtil.addUserRecord(userInfo);
            AccountUtil.addQuickRecord(userInfo);
            AccountUtil.saveCurrentUser(userInfo);
            AccountUtil.syncUser(userInfo);
            EventReporter.getInstance().reportStatistic("103", null, 0);
            SessionTracker.start();
            //展示注册成功的布局
            String account = userInfo.getEmail();
            Context context = activity;
            View messageView = LayoutInflater.from(context).inflate(
                    ResourceLib.getLayoutId("fyos_view_register_succ"), null);
            // Views are looked up by resource name through ResourceLib, so the layout must define
            // iv_back, iv_close and btn_login. A missing id returns null, and the following call
            // on that view would throw.
            ImageView ivBack = (ImageView) messageView.findViewById(ResourceLib.getViewID("iv_back"));
            ImageView ivClose = (ImageView) messageView.findViewById(ResourceLib.getViewID("iv_close"));
            // Only close and login are offered; the back arrow is hidden.
            ivBack.setVisibility(View.GONE);
            Button btnLogin = (Button) messageView.findViewById(ResourceLib.getViewID("btn_login"));

            Dialog successDialog = new Dialog(context, ResourceLib.getStyleId("@android:style/Theme.Translucent"));
            // Neither the back key nor a touch outside can dismiss this dialog, which leaves only
            // the view's own buttons to act on it.
            successDialog.setCancelable(false);
            // 外部点击不取消
            successDialog.setCanceledOnTouchOutside(false);
            // This must run before setContentView, because Android rejects window features
            // requested after content is set.
            successDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            successDialog.setContentView(messageView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // 获取对话框所在的窗体
            Window window = successDialog.getWindow();
            // 获取窗体属性与屏幕分辨率
            WindowManager.LayoutParams attributes = window.getAttributes();
            DisplayMetrics metric = context.getResources().getDisplayMetrics();
            // Screens taller than wide get a 320 by 270 window; landscape and square screens get
            // 342 by 260. For example, a 1080 by 1920 pixel screen takes the first pair.
            if (metric.heightPixels > metric.widthPixels) {
                attributes.width = CommonUtil.dip2px(context, 320);
                attributes.height = CommonUtil.dip2px(context, 270);
            } else {
                attributes.width = CommonUtil.dip2px(context, 342);
                attributes.height = CommonUtil.dip2px(context, 260);
            }
            window.setGravity(Gravity.CENTER);
            // 应用窗体属性
            window.setAttributes(attributes);

            ivClose.setOnClickListener(new DialogCloseClickListener());
            // The login button's listener gets the context and the email from the server reply,
            // not a value typed in this flow.
            btnLogin.setOnClickListener(new DialogLoginClickListener(context, account));

            successDialog.show();
        } else {
            // -2301 and -2302 get their own toasts and every other code gets the generic
            // registration-failure text. In each case the code is then reported.
            if (apiResponse.code == -2301) {
                //邮箱不规范
                ToastUtil.showToast(OSApplication.sContext.getString(ResourceLib.getStringId("fyos_email_illegil")));
            } else if (apiResponse.code == -2302) {
                //邮箱已经存在
                ToastUtil.showToast(OSApplication.sContext.getString(ResourceLib.getStringId("fyos_email_exist")));
            } else {
                ToastUtil.showToast(OSApplication.sContext.getString(ResourceLib.getStringId("fyos_register_fail")));
            }
            ErrorCodes.notifyLoginFailure(apiResponse.code);
        }
    }

}
