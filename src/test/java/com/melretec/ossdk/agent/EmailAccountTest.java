/*
 * Drives the email screens through their checks and server paths: login, registration and
 * forgot-password. Accounts are made by posting straight to the server's registration path, so the
 * SDK meets them as existing accounts. Each test opens the email login screen from the game
 * through the chooser, then moves on with the shared click, type and openNext helpers. Request
 * counts in the server log show which taps reached the network and which were stopped on the
 * device by input checks or by the double-tap guard.
 */
package com.melretec.ossdk.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melretec.ossdk.agent.model.UserInfo;
import com.melretec.ossdk.agent.ui.OS3LoginActivity;
import com.melretec.ossdk.agent.ui.OSEmailLoginActivity;
import com.melretec.ossdk.agent.ui.OSEmailRegisterActivity;
import com.melretec.ossdk.agent.ui.OSForgetPasswordActivity;
import com.melretec.ossdk.agent.ui.OSSelectRecoveryModeActivity;
import com.melretec.ossdk.agent.util.AccountUtil;
import com.melretec.ossdk.agent.util.ParamSigner;
import com.melretec.ossdk.agent.util.ResourceLib;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/** Email login, email registration and password by email. */
public class EmailAccountTest extends SdkTestBase {

    /** An account that already exists on the server, as if registered on another device. */
    private static void existing(String email, String password) throws Exception {
        // The password is passed through ParamSigner.encodePassword, so it matches what the SDK
        // screens send. Reading the reply body blocks until the server has stored the account.
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "user/sdk/v1/reg").openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(("email=" + URLEncoder.encode(email, "UTF-8") + "&password="
                + URLEncoder.encode(ParamSigner.encodePassword(password), "UTF-8")).getBytes(StandardCharsets.UTF_8));
        c.getInputStream().readAllBytes();
    }

    /**
     * Takes the chooser that the opener started, taps its email row and returns the email login
     * screen that tap starts.
     */
    private OSEmailLoginActivity emailLoginFrom(Activity opener) {
        OS3LoginActivity chooser = openNext(opener, OS3LoginActivity.class);
        click(chooser, "dyna_rl_email_login");
        return openNext(chooser, OSEmailLoginActivity.class);
    }

    /**
     * idle runs the login call's main-thread work so the chooser has been started before it is
     * opened.
     */
    private OSEmailLoginActivity openEmailLogin() {
        startGame();
        FoyoOSSDK.getInstance().login(game);
        idle();
        return emailLoginFrom(game);
    }

    private static String text(Activity activity, String id) {
        return ((TextView) view(activity, id)).getText().toString();
    }

    /**
     * Counts every logged request on exactly this path, whatever the server answered.
     */
    private long requests(String path) {
        return server.log.stream().filter(c -> c.path.equals(path)).count();
    }

    @Test
    public void emailLoginChecksInputLogsInAndFillsSavedAccount() throws Exception {
        existing("ann@example.com", "secret1");
        OSEmailLoginActivity screen = openEmailLogin();
        // An address with no dot after the @ is refused on the device with the not-an-email toast,
        // before any request.
        type(screen, "et_account", "ann@example");
        type(screen, "et_pwd", "secret1");
        click(screen, "btn_login");
        assertEquals(string("fyos_account_is_not_email"), lastToast());
        // Spaces around the address are accepted; the login request later carries the trimmed
        // address.
        type(screen, "et_account", " ann@example.com ");
        // A five-character password is refused as too short, while the seven-character "secret1"
        // passes.
        type(screen, "et_pwd", "12345");
        click(screen, "btn_login");
        assertEquals(string("fyos_input_correct_pwd"), lastToast());
        EditText pwd = (EditText) view(screen, "et_pwd");
        // The eye icon switches the field between plain and masked text; two taps bring it back to
        // masked.
        click(screen, "iv_show_pwd");
        assertTrue(pwd.getTransformationMethod() instanceof HideReturnsTransformationMethod);
        click(screen, "iv_show_pwd");
        assertTrue(pwd.getTransformationMethod() instanceof PasswordTransformationMethod);
        // Remember-password starts checked, so this first login stores the password in the account
        // record.
        assertTrue(((CheckBox) view(screen, "ck_savepwd")).isChecked());
        type(screen, "et_pwd", "secret1");
        // Two quick taps: the second gets the too-fast toast, and only one login request reaches
        // the server.
        click(screen, "btn_login");
        click(screen, "btn_login");
        assertEquals(string("fyos_click_so_fast"), lastToast());
        idleUntil(() -> game.received.stream().anyMatch(s -> s.startsWith("login success")));
        assertEquals(1, requests("user/sdk/v1/login"));
        assertEquals("ann@example.com", server.last("user/sdk/v1/login").get("email"));
        // The saved record keeps the password as typed, not in the encoded form sent to the
        // server.
        assertEquals("secret1", AccountUtil.getUserRecords().get(0).getPassword());

        // Switching account later: the saved-account popup fills both fields; without
        // remember-password the new record keeps no password.
        FoyoOSSDK.getInstance().switchAccount(game);
        OSEmailLoginActivity again = emailLoginFrom(game);
        // Opens the saved-account popup; the application's shadow returns the most recent popup
        // window.
        click(again, "iv_multi_account");
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ListView list = popup.getContentView().findViewById(ResourceLib.getViewID("lv_userlist"));
        // Row 0 is built from the adapter so it can be clicked the way a person would click it.
        android.view.View row = list.getAdapter().getView(0, null, list);
        assertEquals("ann@example.com", ((TextView) row.findViewById(ResourceLib.getViewID("tv_account"))).getText().toString());
        list.performItemClick(row, 0, 0);
        assertEquals("ann@example.com", text(again, "et_account"));
        assertEquals("secret1", text(again, "et_pwd"));
        // Picking the saved account checked remember-password; this click unchecks it before
        // logging in.
        click(again, "ck_savepwd");
        click(again, "btn_login");
        idleUntil(() -> game.received.stream().anyMatch(s -> s.startsWith("switch success")));
        UserInfo record = AccountUtil.getUserRecords().get(0);
        // The password is cleared to an empty string, and a size of 1 shows the same account's
        // record was replaced, not added twice.
        assertEquals("", record.getPassword());
        assertEquals(1, AccountUtil.getUserRecords().size());
    }

    @Test
    public void emailRegistrationChecksInputShowsServerErrorAndOpensMailbox() throws Exception {
        // Registering this address first makes the later valid attempt get the email-exists error
        // from the server.
        existing("taken@gmail.com", "secret1");
        OSEmailLoginActivity login = openEmailLogin();
        click(login, "btn_register");
        OSEmailRegisterActivity screen = openNext(login, OSEmailRegisterActivity.class);
        type(screen, "et_account", "bob@gmail");
        type(screen, "et_pwd", "secret1");
        click(screen, "btn_login");
        assertEquals(string("fyos_account_is_not_email"), lastToast());
        type(screen, "et_account", "taken@gmail.com");
        // Five and 21 characters are both refused; the 20 characters below pass, so 20 is the
        // longest allowed.
        for (String bad : new String[]{"12345", "123456789012345678901"}) {
            type(screen, "et_pwd", bad);
            click(screen, "btn_login");
            assertEquals(string("fyos_input_correct_pwd"), lastToast());
        }
        type(screen, "et_pwd", "12345678901234567890");
        // The agreement box starts checked: this click unchecks it to get the agreement toast, and
        // the next click checks it again.
        click(screen, "cb_register_agreement");
        click(screen, "btn_login");
        assertEquals(string("fyos_agreement"), lastToast());
        click(screen, "cb_register_agreement");
        click(screen, "btn_login");
        // This is the first registration request the screen sends; the server refuses it because
        // the address is taken.
        idleUntil(() -> string("fyos_email_exist").equals(lastToast()));

        // Back closes the register screen, so the login screen has to start a new one.
        click(screen, "iv_back");
        click(login, "btn_register");
        screen = openNext(login, OSEmailRegisterActivity.class);
        type(screen, "et_account", "bob@gmail.com");
        type(screen, "et_pwd", "secret1");
        click(screen, "btn_login");
        click(screen, "btn_login");
        // The success dialog is known by its btn_login view; the screen's own button has the same
        // id but is not in the dialog.
        idleUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(ResourceLib.getViewID("btn_login")) != null);
        // Three registration requests: the account set up at the start, the refused attempt, and
        // one for the two quick taps.
        assertEquals(3, requests("user/sdk/v1/reg"));
        assertEquals("bob@gmail.com", server.last("user/sdk/v1/reg").get("email"));
        assertEquals("bob@gmail.com", AccountUtil.getUserRecords().get(0).getEmail());
        Dialog success = ShadowDialog.getLatestDialog();
        assertTrue(success.isShowing());
        // The dialog's button starts a view intent for the mailbox that matches the gmail address.
        success.findViewById(ResourceLib.getViewID("btn_login")).performClick();
        assertEquals("http://mail.google.com/", shadowOf(screen).getNextStartedActivity().getDataString());
        String uid = AccountUtil.getCurrentUser().getUserId();
        // Registration also logs the new account in, and the game hears it as a non-visitor login.
        assertTrue(game.received.toString(), game.received.contains("login success " + uid + " bob@gmail.com {\"isVisitor\":false}"));
    }

    @Test
    public void forgotPasswordChecksEmailAndToastsServerResult() throws Exception {
        existing("cat@example.com", "secret1");
        OSEmailLoginActivity login = openEmailLogin();
        // While the server reports the phone option on, forgot-password first opens the
        // recovery-mode chooser.
        click(login, "rela_forget_pwd");
        OSSelectRecoveryModeActivity mode = openNext(login, OSSelectRecoveryModeActivity.class);
        click(mode, "rl_email_reset_pwd");
        OSForgetPasswordActivity screen = openNext(mode, OSForgetPasswordActivity.class);
        // An empty field gets the empty-account toast without a request.
        click(screen, "btn_send");
        assertEquals(string("fyos_account_is_empty"), lastToast());
        type(screen, "et_account", "cat");
        click(screen, "btn_send");
        assertEquals(string("fyos_account_is_not_email"), lastToast());
        type(screen, "et_account", "nobody@example.com");
        click(screen, "btn_send");
        // A well-formed but unknown address reaches the server and gets the not-registered toast.
        idleUntil(() -> string("fyos_email_no_register").equals(lastToast()));
        type(screen, "et_account", "cat@example.com");
        click(screen, "btn_send");
        idle();
        assertEquals(1, requests("user/sdk/v1/pwd_reset"));

        // A fresh screen sends the reset for the registered address again, this time waiting for
        // the success toast.
        click(screen, "iv_back");
        click(mode, "rl_email_reset_pwd");
        screen = openNext(mode, OSForgetPasswordActivity.class);
        type(screen, "et_account", "cat@example.com");
        click(screen, "btn_send");
        idleUntil(() -> string("fyos_send_email_success").equals(lastToast()));
        assertEquals("cat@example.com", server.last("user/sdk/v1/pwd_reset").get("email"));
    }

    @Test
    public void forgotPasswordOpensEmailResetDirectlyWhenPhoneIsOff() {
        // server is shared by every test, so the mobile flag is put back in finally even if the
        // screen does not open.
        server.mobile = "0";
        try {
            OSEmailLoginActivity login = openEmailLogin();
            click(login, "rela_forget_pwd");
            // With the phone option off, the recovery-mode chooser is skipped and the
            // forgot-password screen opens straight away.
            openNext(login, OSForgetPasswordActivity.class);
        } finally {
            server.mobile = "1";
        }
    }
}
