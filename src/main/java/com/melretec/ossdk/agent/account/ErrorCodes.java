/*
 * Turns server error codes into localized text and reports login failures and the results of email
 * or phone password resets to the user. getErrorMessage maps each negative code to a string
 * resource, looked up by name through ResourceLib on the application context, and falls back to an
 * unknown-error string. notifyLoginFailure uses that text and passes it to either the login
 * listener or the switch-account listener of the SDK singleton, depending on
 * OS3LoginActivity.loginType. handleSendResult parses a JSON reply and shows a toast; on success
 * it also clears the activity stack and, after a phone reset, opens the phone login screen. Every
 * path reads OSApplication.sContext, so that context must be set before any of these methods runs.
 */
package com.melretec.ossdk.agent.account;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.melretec.ossdk.agent.FoyoOSSDK;
import com.melretec.ossdk.agent.listener.OSLoginListener;
import com.melretec.ossdk.agent.listener.OSSwitchAccountListener;
import com.melretec.ossdk.agent.manager.ActivityStack;
import com.melretec.ossdk.agent.ui.OS3LoginActivity;
import com.melretec.ossdk.agent.ui.OSApplication;
import com.melretec.ossdk.agent.ui.OSPhoneLoginActivity;
import com.melretec.ossdk.agent.util.ResourceLib;
import com.melretec.ossdk.agent.util.ToastUtil;

public final class ErrorCodes {

    /**
     * Package-private, so only classes in this package can report a login failure this way. The
     * message is resolved once, before the branch, so both listeners receive the same localized
     * text.
     */
    static void notifyLoginFailure(int errorCode) {
        String errorMessage = getErrorMessage(errorCode);
        // loginType is a static field on the login activity. Only the value 0 selects the plain
        // login listener; any other value routes the failure to the switch-account listener.
        if (OS3LoginActivity.loginType == 0) {
            // The listener is fetched at failure time, so a listener registered after login
            // started is still the one notified.
            OSLoginListener listener = FoyoOSSDK.getInstance().getLoginListener();
            if (listener != null) {
                listener.osLoginFail(errorMessage);
            } else {
                // When no listener is registered, the failure is only logged and no callback is
                // made.
                Log.e("OSSDK","getLoinListener == null");
            }
        } else {
            OSSwitchAccountListener listener = FoyoOSSDK.getInstance().getSwitchAccountListener();
            if (listener != null) {
                listener.osLoginFail(errorMessage);
            } else {
                // Same fallback for the switch-account case: a log line and no callback.
                Log.e("OSSDK","getSwitchAccountListener == null");
            }
        }
    }

    /**
     * Resolves the text by mapping the code to a resource name, converting that name to an id
     * through ResourceLib, and reading the string from the application context's resources. For
     * example, -2213 gives the "fyos_pwd_incorrect" text, while -2902, which has no case, gives
     * "fyos_unknown_error". Both notifyLoginFailure and the fallback branches of handleSendResult
     * share this table.
     */
    public static String getErrorMessage(int errorCode) {
        String message;

        // The cases are grouped by code range, as the resource names show: -10xx request and API
        // checks, -21xx game, -22xx user and token, -23xx email, -24xx account, -25xx auth, -26xx
        // pay type, -27xx order, -28xx recharge check, -29xx SMS code and -30xx phone number.
        switch (errorCode) {
            // API错误
            case -1001:
                message = OSApplication.sContext.getResources().getString(ResourceLib.getStringId("fyos_sign_error"));
                break;
            case -1002:
                message = OSApplication.sContext.getResources().getString(ResourceLib.getStringId("fyos_time_expired"));
                break;
            case -1003:
                message = OSApplication.sContext.getResources().getString(ResourceLib.getStringId("fyos_system_error"));
                break;
            case -1004:
                message = OSApplication.sContext.getResources().getString(ResourceLib.getStringId("fyos_ip_illegil"));
                break;
            case -1005:
                message = OSApplication.sContext.getResources().getString(ResourceLib.getStringId("fyos_request_too_frequent"));
                break;
            case -1006:
                message = OSApplication.sContext.getResources().getString(ResourceLib.getStringId("fyos_request_too_much"));
                break;
            case -1011:
                message = OSApplication.sContext.getResources().getString(ResourceLib.getStringId("fyos_base_param_empty"));
                break;
            case -1012:
                message = OSApplication.sContext.getResources().getString(ResourceLib.getStringId("fyos_version_not_compare"));
                break;
            case -1013:
                message = OSApplication.sContext.getResources().getString(ResourceLib.getStringId("fyos_base_param_error"));
                break;
            // -1022 appears before -1021. The order of case labels has no effect on which label
            // matches.
            case -1022:
                message = OSApplication.sContext.getResources().getString(ResourceLib.getStringId("fyos_response_empty"));
                break;
            case -1021:
                message = OSApplication.sContext.getResources().getString(ResourceLib.getStringId("fyos_curl_error"));
                break;
            case -1023:
                message = OSApplication.sContext.getResources().getString(ResourceLib.getStringId("fyos_response_illegil"));
                break;
            case -1024:
                message = OSApplication.sContext.getResources().getString(ResourceLib.getStringId("fyos_api_url_empty"));
                break;

            // 账户与登录错误
            case -2101:
                message = OSApplication.sContext.getResources().getString(ResourceLib.getStringId("fyos_gameid_empty"));
                break;
            case -2102:
                message = OSApplication.sContext.getResources().getString(ResourceLib.getStringId("fyos_game_not_exist"));
                break;
            case -2103:
                message = OSApplication.sContext.getResources().getString(ResourceLib.getStringId("fyos_game_closed"));
                break;

            // The numbers in this range skip -2203 and -2204, so those codes fall through to the
            // unknown-error text.
            case -2201:
                message = OSApplication.sContext.getResources().getString(ResourceLib.getStringId("fyos_username_exist"));
                break;
            case -2202:
                message = OSApplication.sContext.getResources().getString(ResourceLib.getStringId("fyos_user_not_exist"));
                break;

            case -2205:
                message = OSApplication.sContext.getResources().getString(ResourceLib.getStringId("fyos_user_test_param_error"));
                break;
            case -2206:
                message = OSApplication.sContext.getResources().getString(ResourceLib.getStringId("fyos_token_create_error"));
                break;
            case -2207:
                message = OSApplication.sContext.getResources().getString(ResourceLib.getStringId("fyos_token_not_exist"));
                break;
            case -2208:
                message = OSApplication.sContext.getResources().getString(ResourceLib.getStringId("fyos_token_illegil"));
                break;
            case -2209:
                message = OSApplication.sContext.getResources().getString(ResourceLib.getStringId("fyos_token_invalid"));
                break;
            case -2210:
                message = OSApplication.sContext.getResources().getString(ResourceLib.getStringId("fyos_pwd_set_timeout"));
                break;
            case -2211:
                message = OSApplication.sContext.getResources().getString(ResourceLib.getStringId("fyos_pwd_not_set"));
                break;
            case -2212:
                message = OSApplication.sContext.getResources().getString(ResourceLib.getStringId("fyos_pwd_already_set"));
                break;
            case -2213:
                message = OSApplication.sContext.getResources().getString(ResourceLib.getStringId("fyos_pwd_incorrect"));
                break;
            case -2214:
                message = OSApplication.sContext.getResources().getString(ResourceLib.getStringId("fyos_user_locked"));
                break;
            case -2215:
                message = OSApplication.sContext.getResources().getString(ResourceLib.getStringId("fyos_user_disabled_contact_customer"));
                break;

            case -2301:
                message = OSApplication.sContext.getResources().getString(ResourceLib.getStringId("fyos_email_illegil"));
                break;
            case -2302:
                message = OSApplication.sContext.getResources().getString(ResourceLib.getStringId("fyos_email_exist"));
                break;
            case -2303:
                message = OSApplication.sContext.getResources().getString(ResourceLib.getStringId("fyos_email_not_exist"));
                break;
            case -2304:
                message = OSApplication.sContext.getResources().getString(ResourceLib.getStringId("fyos_email_unbound"));
                break;
            case -2305:
                message = OSApplication.sContext.getResources().getString(ResourceLib.getStringId("fyos_email_bound"));
                break;
            case -2306:
                message = OSApplication.sContext.getResources().getString(ResourceLib.getStringId("fyos_email_verified"));
                break;
            case -2307:
                message = OSApplication.sContext.getResources().getString(ResourceLib.getStringId("fyos_email_unverified"));
                break;
            case -2308:
                message = OSApplication.sContext.getResources().getString(ResourceLib.getStringId("fyos_email_send_fail"));
                break;

            case -2401:
                message = OSApplication.sContext.getResources().getString(ResourceLib.getStringId("fyos_account_reached_max"));
                break;
            case -2402:
                message = OSApplication.sContext.getResources().getString(ResourceLib.getStringId("fyos_account_not_exist"));
                break;
            case -2403:
                message = OSApplication.sContext.getResources().getString(ResourceLib.getStringId("fyos_account_not_member"));
                break;

            case -2501:
                message = OSApplication.sContext.getResources().getString(ResourceLib.getStringId("fyos_auth_code_error"));
                break;
            case -2502:
                message = OSApplication.sContext.getResources().getString(ResourceLib.getStringId("fyos_auth_file_not_found"));
                break;
            case -2503:
                message = OSApplication.sContext.getResources().getString(ResourceLib.getStringId("fyos_auth_base_params_empty"));
                break;

            // 商品与订单错误
            case -2601:
                message = OSApplication.sContext.getResources().getString(ResourceLib.getStringId("fyos_paytype_not_exist"));
                break;
            case -2602:
                message = OSApplication.sContext.getResources().getString(ResourceLib.getStringId("fyos_payapi_not_exist"));
                break;
            case -2603:
                message = OSApplication.sContext.getResources().getString(ResourceLib.getStringId("fyos_paycid_illegil"));
                break;
            case -2604:
                message = OSApplication.sContext.getResources().getString(ResourceLib.getStringId("fyos_paytype_gid_deny"));
                break;
            case -2605:
                message = OSApplication.sContext.getResources().getString(ResourceLib.getStringId("fyos_paytype_user_deny"));
                break;
            case -2606:
                message = OSApplication.sContext.getResources().getString(ResourceLib.getStringId("fyos_payurl_create_failure"));
                break;

            case -2701:
                message = OSApplication.sContext.getResources().getString(ResourceLib.getStringId("fyos_order_exist"));
                break;
            case -2702:
                message = OSApplication.sContext.getResources().getString(ResourceLib.getStringId("fyos_order_not_exist"));
                break;
            case -2703:
                message = OSApplication.sContext.getResources().getString(ResourceLib.getStringId("fyos_order_oid_empty"));
                break;
            case -2704:
                message = OSApplication.sContext.getResources().getString(ResourceLib.getStringId("fyos_order_create_failure"));
                break;
            case -2705:
                message = OSApplication.sContext.getResources().getString(ResourceLib.getStringId("fyos_order_pay_duplicate"));
                break;
            case -2706:
                message = OSApplication.sContext.getResources().getString(ResourceLib.getStringId("fyos_order_status_failure"));
                break;
            case -2707:
                message = OSApplication.sContext.getResources().getString(ResourceLib.getStringId("fyos_order_status_app_failure"));
                break;
            case -2708:
                message = OSApplication.sContext.getResources().getString(ResourceLib.getStringId("fyos_order_app_unmatch"));
                break;
            case -2709:
                message = OSApplication.sContext.getResources().getString(ResourceLib.getStringId("fyos_order_nopaid"));
                break;
            case -2710:
                message = OSApplication.sContext.getResources().getString(ResourceLib.getStringId("fyos_order_illegil"));
                break;
            case -2711:
                message = OSApplication.sContext.getResources().getString(ResourceLib.getStringId("fyos_order_plt_status_error"));
                break;
            case -2712:
                message = OSApplication.sContext.getResources().getString(ResourceLib.getStringId("fyos_order_charged"));
                break;
            case -2713:
                message = OSApplication.sContext.getResources().getString(ResourceLib.getStringId("fyos_goodsid_nomatch"));
                break;
            case -2714:
                message = OSApplication.sContext.getResources().getString(ResourceLib.getStringId("fyos_tm_unmatch"));
                break;
            case -2715:
                message = OSApplication.sContext.getResources().getString(ResourceLib.getStringId("fyos_product_id_exist"));
                break;

            // checkRecharge错误
            case -2801:
                message = OSApplication.sContext.getResources().getString(ResourceLib.getStringId("fyos_charge_process_running"));
                break;
            case -2802:
                message = OSApplication.sContext.getResources().getString(ResourceLib.getStringId("fyos_charge_app_failure"));
                break;


            // 验证码发送错误
            case -2901:
                message = OSApplication.sContext.getResources().getString(ResourceLib.getStringId("fyos_no_got_sms_code"));
                break;
            // -2902 has no case here, so it resolves to the unknown-error string.
            case -2903:
                message = OSApplication.sContext.getResources().getString(ResourceLib.getStringId("fyos_sms_code_invalied"));
                break;
            case -2904:
                message = OSApplication.sContext.getResources().getString(ResourceLib.getStringId("fyos_sms_code_past_due"));
                break;
            case -2905:
                message = OSApplication.sContext.getResources().getString(ResourceLib.getStringId("fyos_sms_code_used"));
                break;
            case -2906:
                message = OSApplication.sContext.getResources().getString(ResourceLib.getStringId("fyos_sms_code_double_checked_timeout"));
                break;
            case -2907:
                message = OSApplication.sContext.getResources().getString(ResourceLib.getStringId("fyos_sms_code_limit"));
                break;


            // 手机号错误
            case -3001:
                message = OSApplication.sContext.getResources().getString(ResourceLib.getStringId("fyos_area_code_invalied"));
                break;

            case -3002:
                message = OSApplication.sContext.getResources().getString(ResourceLib.getStringId("fyos_phone_num_registered"));
                break;

            case -3003:
                message = OSApplication.sContext.getResources().getString(ResourceLib.getStringId("fyos_phone_num_unregistered"));
                break;

            // -3004 and -3007 to -3009 are not listed and also map to the unknown-error text.
            case -3005:
                message = OSApplication.sContext.getResources().getString(ResourceLib.getStringId("fyos_phone_num_binded"));
                break;

            case -3006:
                message = OSApplication.sContext.getResources().getString(ResourceLib.getStringId("fyos_user_bind_phone_num"));
                break;

            case -3010:
                message = OSApplication.sContext.getResources().getString(ResourceLib.getStringId("fyos_phone_num_error"));
                break;

            // Catches every code without its own case, including 0, positive values and the gaps
            // between listed codes, so the method returns some message for any int.
            default:
                message = OSApplication.sContext.getResources().getString(ResourceLib.getStringId("fyos_unknown_error"));
        }

        return message;

    }

    /**
     * fromType 0 selects the email reset messages and 1 the phone reset flow. On success, any
     * value other than 0 shows the phone success text, but only 1 opens the phone login screen. On
     * failure, an unlisted code with a fromType other than 1 gets the generic email send-failure
     * text.
     */
    public static void handleSendResult(Context context, int fromType, String json) {
        // ApiResponse is built from the raw JSON. Its isSuccess result picks the branch, and its
        // code field drives the failure cases below.
        ApiResponse response = new ApiResponse(json);
        if (response.isSuccess()) {
            String message;
            if(0 == fromType) {
                // After an email reset the success toast is the only feedback; no new screen is
                // started for fromType 0.
                message = OSApplication.sContext.getString(ResourceLib.getStringId("fyos_send_email_success"));
            } else {
                message = OSApplication.sContext.getString(ResourceLib.getStringId("fyos_phone_reset_pwd_success"));
            }

            // The toast is shown before the activities are finished, so the message appears while
            // the stack is being torn down.
            ToastUtil.showCustomToast(message);
            // finishAll and then clearTop run before any new activity starts, so the phone login
            // screen launched below becomes the only screen.
            ActivityStack.finishAll();
            ActivityStack.clearTop();
            // The phone login screen is started with fromType 0 as an extra, which that activity
            // receives when it opens after a successful phone reset.
            if(1 == fromType) {
                Intent intent = new Intent(context, OSPhoneLoginActivity.class);
                intent.putExtra("fromType", 0);
                context.startActivity(intent);
            }
        } else {
            // The code checks run in this order for both fromType values, so a code listed here
            // gets the same toast whether the request was an email or a phone reset.
            if (response.code == -2301) {
                ToastUtil.showCustomToast(OSApplication.sContext.getString(ResourceLib.getStringId("fyos_email_illegil")));
            } else if (response.code == -2307) {
                // For -2307 the toast joins two resource strings with a comma, giving "<send fail
                // text>,<email unverified text>".
                String sendFail = OSApplication.sContext.getString(ResourceLib.getStringId("fyos_send_fail"));
                ToastUtil.showCustomToast(sendFail + "," + OSApplication.sContext.getString(ResourceLib.getStringId("fyos_email_unverified")));
            } else if (response.code == -2202) {
                ToastUtil.showCustomToast(OSApplication.sContext.getString(ResourceLib.getStringId("fyos_email_not_exist")));
            } else if (response.code == -2303) {
                ToastUtil.showCustomToast(OSApplication.sContext.getString(ResourceLib.getStringId("fyos_email_no_register")));
            } else if (response.code == -1001) {
                // -1001 and -2904 use the shared table text, so these reasons are shown even on
                // the email path, which otherwise falls back to a generic send-failure message.
                ToastUtil.showCustomToast(getErrorMessage(response.code));
            } else if(response.code == -2904) {
                ToastUtil.showCustomToast(getErrorMessage(response.code));
            } else if (1 == fromType) {
                // Every other phone reset failure shows the reason from the shared table.
                ToastUtil.showCustomToast(getErrorMessage(response.code));
            } else {
                // Every other email failure ends here with the email send failure text.
                ToastUtil.showCustomToast(OSApplication.sContext.getString(ResourceLib.getStringId("fyos_email_send_fail")));
            }
        }
    }

}
