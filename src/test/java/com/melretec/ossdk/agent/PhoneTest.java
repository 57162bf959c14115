/*
 * Tests drive the phone login, phone registration and phone password-reset screens under
 * Robolectric against the test server. Each test starts the game, opens the login chooser through
 * `openPhoneLogin`, and moves between screens with `next`, which waits for the server reply to
 * start an activity. Outcomes are read from toasts, from the game's `received` messages via
 * `told`, and from the server's request log via `count` and `server.last`. `seedPhone` registers
 * an account by posting straight to the server and then clears the log, so counts start from zero.
 * The last test checks the `ErrorCodes` message table and its send-result handling.
 */
package com.melretec.ossdk.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.melretec.ossdk.agent.account.ErrorCodes;
import com.melretec.ossdk.agent.model.UserInfo;
import com.melretec.ossdk.agent.ui.OS3LoginActivity;
import com.melretec.ossdk.agent.ui.OSPhoneLoginActivity;
import com.melretec.ossdk.agent.ui.OSPhoneRegisterActivity;
import com.melretec.ossdk.agent.ui.OSSelectRecoveryModeActivity;
import com.melretec.ossdk.agent.ui.OSSettingPwdActivity;
import com.melretec.ossdk.agent.util.AccountUtil;
import com.melretec.ossdk.agent.util.ParamSigner;
import com.melretec.ossdk.agent.util.ResourceLib;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/** Phone login, phone registration and password by phone, their checks and ErrorCodes. */
public class PhoneTest extends SdkTestBase {

    @Test
    public void phoneLoginWithAreaCodeFromConfigAndSavedRecords() throws Exception {
        // The account is seeded under +86, so the login only succeeds if that area code is chosen.
        seedPhone("+86", "13800000001", "secret1");
        startGame();
        OSPhoneLoginActivity screen = openPhoneLogin(false);
        // The screen starts on +1; the popup offers three codes, and position 2 holds +86.
        assertEquals("+1", text(screen, "tv_area_code"));
        click(screen, "tv_area_code");
        ListView codes = popupList();
        assertEquals(3, codes.getCount());
        item(codes, 2).performClick();
        assertEquals("+86", text(screen, "tv_area_code"));
        type(screen, "et_phone_num", "13800000001");
        type(screen, "et_pwd", "secret1");
        click(screen, "btn_login");
        String told = told("login success");
        Map<String, String> sent = server.last("user/sdk/v1/login");
        // The password travels encoded by `ParamSigner.encodePassword`, not as typed; the three
        // fields are joined with spaces so one assertion checks them all.
        assertEquals("+86 13800000001 " + ParamSigner.encodePassword("secret1"),
                sent.get("phone_code") + " " + sent.get("mobile") + " " + sent.get("password"));
        UserInfo saved = AccountUtil.getPhoneRecords().get(0);
        // The message format is "login success", the user id, the number without its area code,
        // then a JSON flag marking a non-visitor.
        assertEquals("login success " + saved.getUserId() + " 13800000001 {\"isVisitor\":false}", told);

        // Switching account later: the saved record fills the fields, and can be deleted.
        screen = openPhoneLogin(true);
        click(screen, "iv_multi_phone");
        ListView records = popupList();
        // The record row shows the area code joined to the number with no space.
        assertEquals("+8613800000001", text(item(records, 0), "tv_email"));
        item(records, 0).performClick();
        // Picking a record also fills the password field, so the saved record carries the
        // password.
        assertEquals("+86 13800000001 secret1", text(screen, "tv_area_code") + " "
                + text(screen, "et_phone_num") + " " + text(screen, "et_pwd"));
        click(screen, "iv_multi_phone");
        records = popupList();
        // The row's delete icon removes the record from storage and from the open list in one
        // step.
        item(records, 0).findViewById(ResourceLib.getViewID("iv_delete")).performClick();
        assertTrue(AccountUtil.getPhoneRecords().isEmpty());
        assertEquals(0, records.getCount());
    }

    @Test
    public void phoneRegistrationTellsGame() {
        startGame();
        OSPhoneLoginActivity login = openPhoneLogin(false);
        click(login, "btn_register");
        OSPhoneRegisterActivity register = next(login, OSPhoneRegisterActivity.class);
        type(register, "et_phone_num", "555 0101");
        click(register, "btn_send_code");
        idleUntilRequest("user/sdk/v1/sms_code_send");
        // The typed "555 0101" is sent as "5550101" with the space dropped, and registration uses
        // apitype 1; the reset flow below sends 3.
        assertEquals("1 5550101", server.last("user/sdk/v1/sms_code_send").get("apitype") + " "
                + server.last("user/sdk/v1/sms_code_send").get("mobile"));
        String countdown = text(register, "btn_send_code");
        // The countdown starts in the fifties (50–59 seconds); a second tap during it sends
        // nothing, so the count stays at 1.
        assertTrue(countdown, countdown.matches("5\\d " + string("fyos_seconds")));
        click(register, "btn_send_code");
        idle();
        assertEquals(1, count("user/sdk/v1/sms_code_send"));
        // The server keys sent codes by area code, a space and the number.
        type(register, "et_msg_code", server.smsCode("+1 5550101"));
        click(register, "btn_next");
        OSSettingPwdActivity password = next(register, OSSettingPwdActivity.class);
        type(password, "et_password", "secret2");
        type(password, "et_affirm_pwd", "secret2");
        click(password, "btn_modify");
        String told = told("login success");
        assertEquals(string("fyos_phone_register_success"), lastToast());
        assertEquals(ParamSigner.encodePassword("secret2"), server.last("user/sdk/v1/mobile").get("password"));
        UserInfo saved = AccountUtil.getPhoneRecords().get(0);
        // The saved record keeps the area code apart from the number.
        assertEquals("+1 5550101", saved.getAreaCode() + " " + saved.getPhoneNum());
        assertEquals("login success " + saved.getUserId() + " 5550101 {\"isVisitor\":false}", told);
    }

    @Test
    public void passwordByPhoneResetsAndOpensPhoneLogin() throws Exception {
        seedPhone("+1", "5550102", "oldpass");
        startGame();
        OSPhoneLoginActivity login = openPhoneLogin(false);
        click(login, "rela_forget_pwd");
        OSSelectRecoveryModeActivity chooser = next(login, OSSelectRecoveryModeActivity.class);
        click(chooser, "rl_phone_reset_pwd");
        OSPhoneRegisterActivity phone = next(chooser, OSPhoneRegisterActivity.class);
        type(phone, "et_phone_num", "5550102");
        click(phone, "btn_send_code");
        idleUntilRequest("user/sdk/v1/sms_code_send");
        assertEquals("3", server.last("user/sdk/v1/sms_code_send").get("apitype"));
        type(phone, "et_msg_code", server.smsCode("+1 5550102"));
        click(phone, "btn_next");
        OSSettingPwdActivity password = next(phone, OSSettingPwdActivity.class);
        type(password, "et_password", "newpass");
        type(password, "et_affirm_pwd", "newpass");
        click(password, "btn_modify");
        idleUntilRequest("user/sdk/v1/pwd_reset_mobile");
        // A successful reset opens phone login again with its own toast, so the new password can
        // be tried at once.
        OSPhoneLoginActivity again = next(password, OSPhoneLoginActivity.class);
        assertEquals(string("fyos_phone_reset_pwd_success"), lastToast());
        type(again, "et_phone_num", "5550102");
        type(again, "et_pwd", "newpass");
        click(again, "btn_login");
        String told = told("login success");
        assertEquals("login success " + AccountUtil.getCurrentUser().getUserId() + " 5550102 {\"isVisitor\":false}", told);
    }

    @Test
    public void phoneLoginChecksInputAndThrottles() throws Exception {
        seedPhone("+1", "5550103", "secret3");
        startGame();
        OSPhoneLoginActivity screen = openPhoneLogin(false);
        // Rejected numbers: empty, dashed and 4 digits, while 7 digits pass. Rejected passwords:
        // empty, 5 and 21 characters, while the 6-character "wrong1" below reaches the server.
        String[][] refused = {{"", "secret3", "fyos_account_is_not_phone_num"},
                {"555-0103", "secret3", "fyos_account_is_not_phone_num"}, {"1234", "secret3", "fyos_account_is_not_phone_num"},
                {"5550103", "", "fyos_input_correct_pwd"}, {"5550103", "12345", "fyos_input_correct_pwd"},
                {"5550103", "123456789012345678901", "fyos_input_correct_pwd"}};
        for (String[] input : refused) {
            type(screen, "et_phone_num", input[0]);
            type(screen, "et_pwd", input[1]);
            click(screen, "btn_login");
            // The input is used as the assertion message so a failing row can be identified.
            assertEquals(input[0] + "/" + input[1], string(input[2]), lastToast());
        }
        type(screen, "et_phone_num", "5550103");
        type(screen, "et_pwd", "wrong1");
        click(screen, "btn_login");
        // The immediate second tap is refused as too fast, and only one login request is sent.
        click(screen, "btn_login");
        assertEquals(string("fyos_click_so_fast"), lastToast());
        idleUntilRequest("user/sdk/v1/login");
        idleUntil(() -> string("fyos_pwd_incorrect").equals(lastToast()));
        assertEquals(1, count("user/sdk/v1/login"));
        // A wrong password produces only the server's error toast; the game is not told of a
        // login.
        assertFalse(game.received.toString(), game.received.toString().contains("login"));
    }

    @Test
    public void phoneCodeAndPasswordScreensCheckInput() throws Exception {
        seedPhone("+1", "5550104", "secret4");
        startGame();
        OSPhoneLoginActivity login = openPhoneLogin(false);
        click(login, "btn_register");
        OSPhoneRegisterActivity register = next(login, OSPhoneRegisterActivity.class);
        type(register, "et_phone_num", "55");
        click(register, "btn_send_code");
        // Two digits are refused before any request, and this screen uses a different message key
        // from the login screen.
        assertEquals(string("fyos_please_input_valid_num"), lastToast());
        // A number already registered is refused by the server; the button can send again at once.
        type(register, "et_phone_num", "5550104");
        click(register, "btn_send_code");
        idleUntil(() -> string("fyos_phone_num_registered").equals(lastToast()));
        // After a server refusal the button offers to send again at once, with no countdown.
        assertEquals(string("fyos_send_verification_code_again"), text(register, "btn_send_code"));
        type(register, "et_phone_num", "5550105");
        click(register, "btn_send_code");
        idleUntil(() -> server.smsCode("+1 5550105") != null);
        // Codes of 3 and 7 digits and an empty code are refused locally, while "9999" below passes
        // the local check and reaches the server.
        String[][] refused = {{"12", "123456", "fyos_account_is_not_phone_num"},
                {"5550105", "123", "fyos_please_input_valid_code"}, {"5550105", "1234567", "fyos_please_input_valid_code"},
                {"5550105", "", "fyos_please_input_valid_code"}};
        for (String[] input : refused) {
            type(register, "et_phone_num", input[0]);
            type(register, "et_msg_code", input[1]);
            click(register, "btn_next");
            assertEquals(input[0] + "/" + input[1], string(input[2]), lastToast());
        }
        type(register, "et_phone_num", "5550105");
        type(register, "et_msg_code", "9999");
        ((android.widget.CheckBox) view(register, "cb_register_agreement")).setChecked(false);
        click(register, "btn_next");
        assertEquals(string("fyos_agreement"), lastToast());
        ((android.widget.CheckBox) view(register, "cb_register_agreement")).setChecked(true);
        click(register, "btn_next");
        // The double tap yields one verify request, and the wrong code leaves the screen in place.
        click(register, "btn_next");
        idleUntil(() -> string("fyos_sms_code_invalied").equals(lastToast()));
        assertEquals(1, count("user/sdk/v1/sms_code_verify"));
        assertNull(shadowOf(register).peekNextStartedActivity());

        Thread.sleep(2100);
        type(register, "et_msg_code", server.smsCode("+1 5550105"));
        click(register, "btn_next");
        OSSettingPwdActivity password = next(register, OSSettingPwdActivity.class);
        // Five characters is too short, and a mismatched or empty confirmation is refused; none of
        // these reach the server.
        String[][] pwds = {{"12345", "12345", "fyos_input_correct_pwd"}, {"secret5", "secret6", "fyos_please_verify_pwd"},
                {"secret5", "", "fyos_please_verify_pwd"}};
        for (String[] input : pwds) {
            type(password, "et_password", input[0]);
            type(password, "et_affirm_pwd", input[1]);
            click(password, "btn_modify");
            assertEquals(string(input[2]), lastToast());
        }
        idle();
        assertNull(server.last("user/sdk/v1/mobile"));
    }

    @Test
    public void errorCodesMessagesAndSendResults() {
        // Every code from -3100 to 1 maps to a non-empty message; codes without their own entry,
        // such as -2203 and 1, fall back to the unknown-error text.
        for (int code = -3100; code <= 1; code++) {
            assertFalse(String.valueOf(code), ErrorCodes.getErrorMessage(code).isEmpty());
        }
        assertEquals(string("fyos_sms_code_invalied"), ErrorCodes.getErrorMessage(-2903));
        assertEquals(string("fyos_phone_num_unregistered"), ErrorCodes.getErrorMessage(-3003));
        assertEquals(string("fyos_order_charged"), ErrorCodes.getErrorMessage(-2712));
        assertEquals(string("fyos_unknown_error"), ErrorCodes.getErrorMessage(-2203));
        assertEquals(string("fyos_unknown_error"), ErrorCodes.getErrorMessage(1));

        // A bare activity serves as context so any screen the handler starts can be read from its
        // shadow.
        Activity context = org.robolectric.Robolectric.buildActivity(Activity.class).setup().get();
        // With type 1, each failure code maps to its own toast; -2307 joins two messages with a
        // comma, and no failure opens a screen.
        String[][] failures = {{"-2301", string("fyos_email_illegil")},
                {"-2307", string("fyos_send_fail") + "," + string("fyos_email_unverified")},
                {"-2202", string("fyos_email_not_exist")}, {"-2303", string("fyos_email_no_register")},
                {"-1001", string("fyos_sign_error")}, {"-2904", string("fyos_sms_code_past_due")},
                {"-2903", string("fyos_sms_code_invalied")}};
        for (String[] failure : failures) {
            ErrorCodes.handleSendResult(context, 1, "{\"code\":" + failure[0] + ",\"message\":\"x\",\"data\":{}}");
            assertEquals(failure[0], failure[1], lastToast());
        }
        assertNull(shadowOf(context).getNextStartedActivity());
        // With type 0 the same -2903 reports an email send failure, and success shows the email
        // text without opening anything.
        ErrorCodes.handleSendResult(context, 0, "{\"code\":-2903,\"message\":\"x\",\"data\":{}}");
        assertEquals(string("fyos_email_send_fail"), lastToast());
        ErrorCodes.handleSendResult(context, 0, "{\"code\":1,\"message\":\"success\",\"data\":{}}");
        assertEquals(string("fyos_send_email_success"), lastToast());
        assertNull(shadowOf(context).getNextStartedActivity());
        // Type 1 success shows the reset toast and opens phone login with `fromType` 0.
        ErrorCodes.handleSendResult(context, 1, "{\"code\":1,\"message\":\"success\",\"data\":{}}");
        assertEquals(string("fyos_phone_reset_pwd_success"), lastToast());
        Intent opened = shadowOf(context).getNextStartedActivity();
        assertEquals(OSPhoneLoginActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(0, opened.getIntExtra("fromType", -1));
    }

    /** The game opens the login chooser (or the switch-account one) and the person taps its phone link. */
    private OSPhoneLoginActivity openPhoneLogin(boolean switching) {
        if (switching) {
            FoyoOSSDK.getInstance().switchAccount(game);
        } else {
            FoyoOSSDK.getInstance().login(game);
        }
        // Lets the SDK start its chooser before `openNext` takes the started intent.
        idle();
        OS3LoginActivity chooser = openNext(game, OS3LoginActivity.class);
        click(chooser, "dyna_rl_phone_login");
        return openNext(chooser, OSPhoneLoginActivity.class);
    }

    /** What the game's listeners were told, the first entry starting with prefix (waits for it). */
    private String told(String prefix) {
        // Messages can accumulate, so after waiting it returns the earliest entry that matches.
        idleUntil(() -> game.received.stream().anyMatch(s -> s.startsWith(prefix)));
        return game.received.stream().filter(s -> s.startsWith(prefix)).findFirst().get();
    }

    /** Waits until the activity has started the next screen (after a server reply), then opens it. */
    private static <T extends Activity> T next(Activity from, Class<T> expected) {
        // `peek` leaves the intent in place so `openNext` can still consume it.
        idleUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        return openNext(from, expected);
    }

    /** The list of the popup shown last (area codes or saved phone records). */
    private static ListView popupList() {
        idle();
        return (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    private static View item(ListView list, int position) {
        // `getChildAt` indexes visible rows; for these short lists that matches the adapter
        // position.
        return list.getChildAt(position);
    }

    private static String text(Activity activity, String id) {
        return ((TextView) view(activity, id)).getText().toString();
    }

    private static String text(View item, String id) {
        return ((TextView) item.findViewById(ResourceLib.getViewID(id))).getText().toString();
    }

    private static int count(String path) {
        // Holds the log's lock while streaming over it, since the server appends to the same list.
        synchronized (server.log) {
            return (int) server.log.stream().filter(call -> call.path.equals(path)).count();
        }
    }

    /** An account registered on the server earlier (as from another device): SMS code asked, then the mobile request. */
    private static void seedPhone(String code, String mobile, String pwd) throws Exception {
        // The area code is URL-encoded because a raw '+' in a form body would decode as a space.
        String phone = "phone_code=" + URLEncoder.encode(code, "UTF-8") + "&mobile=" + mobile;
        // The registration reply's data holds the serial and SMS code that the mobile request
        // needs.
        JSONObject sms = post("user/sdk/v1/sms_code_send", phone + "&apitype=1").getJSONObject("data");
        post("user/sdk/v1/mobile", phone + "&serial=" + sms.getString("serial") + "&smscode=" + sms.getString("smscode")
                + "&password=" + ParamSigner.encodePassword(pwd));
        // Clears the seeding calls so `count` and `server.last` only see the test's own requests.
        server.log.clear();
    }

    private static JSONObject post(String path, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        connection.setDoOutput(true);
        connection.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        // Reading the input stream sends the form and waits for the JSON reply.
        return new JSONObject(new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }
}
