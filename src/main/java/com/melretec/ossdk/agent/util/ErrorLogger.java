/*
 * Finishes a login either by reporting it to the game or by showing an upgrade screen, and reports
 * results through whichever SDK listener matches the current flow. loginOrUpgrade picks the path.
 * notifyLoginSuccess turns the current user into a LoginRequest, and notifyLoginFailure passes a
 * message on. Both notify methods route on UiState.loginType: 0 goes to the login listener and any
 * other value to the switch-account listener. A listener that is null is skipped without error.
 */
package com.melretec.ossdk.agent.util;

import android.app.Activity;

import com.melretec.ossdk.agent.FoyoOSSDK;
import com.melretec.ossdk.agent.listener.OSLoginListener;
import com.melretec.ossdk.agent.listener.OSSwitchAccountListener;
import com.melretec.ossdk.agent.manager.ActivityStack;
import com.melretec.ossdk.agent.manager.ConfigManager;
import com.melretec.ossdk.agent.model.LoginRequest;
import com.melretec.ossdk.agent.model.UserInfo;
import com.melretec.ossdk.agent.ui.OS3LoginActivity;
import com.melretec.ossdk.agent.ui.OSUpgradeActivity;
import com.melretec.ossdk.agent.ui.UiState;

public final class ErrorLogger {

    /**
     * 功  能：根据不同的状态触发不同的函数
     *
     * @param activity 用于打开升级页面的 Activity
     */
    public static void loginOrUpgrade(Activity activity) {
        // Calls onResume on the SDK's own stored activity, which may differ from the activity
        // parameter used for the upgrade screen.
        FoyoOSSDK.getInstance().onResume(FoyoOSSDK.getInstance().getActivity());
        UserInfo userInfo = AccountUtil.getLastUser();
        String upgradeFlag = ConfigManager.getInstance().getUpgradeFlag();
        // Any one of the three conditions skips the upgrade screen. With no last user this still
        // calls notifyLoginSuccess, which reports a failure instead if getCurrentUser is null as
        // well.
        if (userInfo == null || userInfo.isVip() || "0".equals(upgradeFlag)) {
            notifyLoginSuccess();
            // 关闭所有Activity
            ActivityStack.finishAll();
            ActivityStack.finishTop();
        } else {
            // 显示升级提示
            OSUpgradeActivity.start(activity);
        }
    }

    /**
     * 功  能：通知游戏游戏登录成功
     */
    public static void notifyLoginSuccess() {
        // Reads the current user, not the last stored user that loginOrUpgrade checked.
        UserInfo userInfo = AccountUtil.getCurrentUser();
        if (userInfo == null) {
            notifyLoginFailure("未知错误，userInfo == null");
            return;
        }

        LoginRequest loginRequest = new LoginRequest();
        loginRequest.uid = userInfo.getUserId();
        loginRequest.nickName = userInfo.getNickName();
        loginRequest.token = userInfo.getToken();
        // The JSON text is built by hand, e.g. {"isVisitor":false}.
        loginRequest.extra = "{\"isVisitor\":" + userInfo.isVisitor() + "}";
        if (UiState.loginType == 0) {
            OSLoginListener loginListener = FoyoOSSDK.getInstance().getLoginListener();
            if (loginListener != null) {
                loginListener.osLoginSuccess(loginRequest);
            }
        } else {
            OSSwitchAccountListener switchAccountListener = FoyoOSSDK.getInstance().getSwitchAccountListener();
            if (switchAccountListener != null) {
                switchAccountListener.osLoginSuccess(loginRequest);
            }
        }
    }

    /**
     * 功  能：通知登录失败
     *
     * @param errMsg 失败原因
     */
    public static void notifyLoginFailure(String errMsg) {
        // OS3LoginActivity.loginType is UiState.loginType, the same field success is routed on.
        if (OS3LoginActivity.loginType == 0) {
            OSLoginListener loginListener = FoyoOSSDK.getInstance().getLoginListener();
            if (loginListener != null) {
                loginListener.osLoginFail(errMsg);
            }
        } else {
            OSSwitchAccountListener switchAccountListener = FoyoOSSDK.getInstance().getSwitchAccountListener();
            if (switchAccountListener != null) {
                switchAccountListener.osLoginFail(errMsg);
            }
        }

    }
}
