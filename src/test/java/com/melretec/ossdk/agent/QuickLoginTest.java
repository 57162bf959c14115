/*
 * Drives the quick-login screen end to end against the test server. Accounts are created at the
 * server and logged in through the chooser's email or phone screens. The game then logs out and in
 * again, and the SDK opens OSQuickLoginActivity on the saved record. The tests check which record
 * the screen shows, the records popup with its switch and delete, the token check sent on login,
 * and the fallback to email or phone login once the saved login no longer passes. They also check
 * the order and size of AccountUtil's three record lists. The helpers chain screen to screen: each
 * opens the next screen from the one before, so calls must follow the order in which the screens
 * open.
 */
package com.melretec.ossdk.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.melretec.ossdk.agent.model.UserInfo;
import com.melretec.ossdk.agent.ui.OS3LoginActivity;
import com.melretec.ossdk.agent.ui.OSEmailLoginActivity;
import com.melretec.ossdk.agent.ui.OSPhoneLoginActivity;
import com.melretec.ossdk.agent.ui.OSQuickLoginActivity;
import com.melretec.ossdk.agent.util.AccountUtil;
import com.melretec.ossdk.agent.util.ParamSigner;

import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** Quick login with the saved records; and the record lists it shows. */
public class QuickLoginTest extends LoginFlows {
    /**
     * One password serves every account made at the server and every login typed here, so the
     * direct login posts and the phone sign-up match what the screens send.
     */
    private static final String PW = "secret123";

    @Test
    public void showsSwitchesDeletesAndReChecksTheToken() throws Exception {
        // Only ann's user id is kept: the final cklogin request is checked against it.
        String ann = serverAccount("ann@example.com", PW).getString("userid");
        serverAccount("bob@example.com", PW);
        startGame();
        emailLogin(chooser(), "ann@example.com", PW, true);
        OSQuickLoginActivity quick = quickLogin();
        assertEquals("ann@example.com", text(quick, "tv_account"));

        // Other-login leads from the quick screen to the chooser; once bob has logged in there,
        // the quick screen is finishing.
        click(quick, "rela_other_login");
        emailLogin(openNext(quick, OS3LoginActivity.class), "bob@example.com", PW, true);
        assertTrue(quick.isFinishing());
        // After a new logout and login, the quick screen shows bob, the newest record, instead of
        // ann.
        quick = quickLogin();
        assertEquals("bob@example.com", text(quick, "tv_account"));

        // The records popup leaves out the one shown; a tap on ann shows her.
        click(quick, "iv_multi_account");
        ListView list = popupList();
        // Two records are saved and the shown one, bob, is left out, so the list has one row: ann.
        assertEquals(1, list.getAdapter().getCount());
        // Taps row 0 as Android would, with the view the adapter builds for it.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertEquals("ann@example.com", text(quick, "tv_account"));

        // Bob deleted from the popup: the screen shows the first record left.
        click(quick, "iv_multi_account");
        list = popupList();
        // Ann is now shown, so the popup's only row is bob.
        assertEquals("bob@example.com", ((TextView) view(list.getAdapter().getView(0, null, list), "tv_account")).getText().toString());
        view(list.getAdapter().getView(0, null, list), "iv_delete").performClick();
        // Lets the deletion's queued work run on the main looper before the records are read.
        idle();
        assertEquals(List.of("ann@example.com"), emails(AccountUtil.getQuickRecords()));
        assertEquals("ann@example.com", text(quick, "tv_account"));

        // Logging in from a record sends the saved user id and the current user's token to
        // cklogin; the game then hears "login success <userid> <email>".
        clickAndWait(quick, "btn_login");
        assertEquals(ann, server.last("user/sdk/v1/cklogin").get("userid"));
        assertEquals(AccountUtil.getCurrentUser().getToken(), server.last("user/sdk/v1/cklogin").get("token"));
        assertTrue(lastReceived(), lastReceived().startsWith("login success " + ann + " ann@example.com"));
    }

    @Test
    public void expiredTokenOpensEmailOrPhoneLogin() throws Exception {
        serverAccount("dan@example.com", PW);
        // A phone account is made too, so the second half can log in by phone from the chooser.
        phoneAccount("5550100");
        startGame();
        emailLogin(chooser(), "dan@example.com", PW, true);
        OSQuickLoginActivity quick = quickLogin();
        // After loginElsewhere the saved login fails: the button opens the email screen with the
        // expired toast and the account already filled in.
        loginElsewhere("dan@example.com", PW);
        click(quick, "btn_login");
        OSEmailLoginActivity email = awaitNext(quick, OSEmailLoginActivity.class);
        assertEquals(string("fyos_login_expired"), lastToast());
        assertEquals("dan@example.com", text(email, "et_account"));

        click(email, "iv_back");
        phoneLogin(openNext(email, OS3LoginActivity.class), "5550100");
        quick = quickLogin();
        // The phone record is shown with its country code, "+1" from phoneAccount, before the
        // number.
        assertEquals("+15550100", text(quick, "tv_account"));
        // A direct server login on the phone account again makes the saved login fail; this time
        // the phone screen opens, with the number and without the code.
        post("user/sdk/v1/login", "phone_code", "+1", "mobile", "5550100", "password", ParamSigner.encodePassword(PW));
        click(quick, "btn_login");
        assertEquals("5550100", text(awaitNext(quick, OSPhoneLoginActivity.class), "et_phone_num"));
    }

    @Test
    public void recordsKeepTheThreeNewestFirstOncePerAccount() throws Exception {
        for (String name : new String[]{"eve", "fay", "gus"}) {
            serverAccount(name + "@example.com", PW);
        }
        phoneAccount("5550111");
        startGame();
        // Four logins in turn: eve, fay, gus by email, then the phone account.
        emailLogin(chooser(), "eve@example.com", PW, true);
        emailLogin(otherLogin(), "fay@example.com", PW, true);
        emailLogin(otherLogin(), "gus@example.com", PW, true);
        phoneLogin(otherLogin(), "5550111");
        // Quick records keep three, newest first, so eve drops out. User records hold the emails
        // only and phone records the phone only.
        assertEquals(List.of("5550111", "gus@example.com", "fay@example.com"), emails(AccountUtil.getQuickRecords()));
        assertEquals(List.of("gus@example.com", "fay@example.com", "eve@example.com"), emails(AccountUtil.getUserRecords()));
        assertEquals(List.of("5550111"), emails(AccountUtil.getPhoneRecords()));

        // Gus logging in again moves to the front without a second entry, and the phone record
        // slips behind him.
        emailLogin(otherLogin(), "gus@example.com", PW, true);
        assertEquals(List.of("gus@example.com", "5550111", "fay@example.com"), emails(AccountUtil.getQuickRecords()));
        OSQuickLoginActivity quick = quickLogin();
        click(quick, "iv_multi_account");
        ListView list = popupList();
        // Three records minus gus, who is shown, leave two rows; the first is the phone record
        // with its code.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("+15550111", ((TextView) view(list.getAdapter().getView(0, null, list), "tv_account")).getText().toString());
    }

    /** The game logs out and in again: the quick login screen. */
    private OSQuickLoginActivity quickLogin() {
        // Logging out first makes login go through the saved records, so the quick screen is
        // expected rather than the chooser.
        FoyoOSSDK.getInstance().logout();
        FoyoOSSDK.getInstance().login(game);
        idle();
        return openNext(game, OSQuickLoginActivity.class);
    }

    /** Quick login's other-login: the chooser. */
    private OS3LoginActivity otherLogin() {
        // Each call logs out and in again, so any login made before it becomes the record the
        // quick screen shows.
        OSQuickLoginActivity quick = quickLogin();
        click(quick, "rela_other_login");
        return openNext(quick, OS3LoginActivity.class);
    }

    /** The chooser's phone link: number and password typed, login clicked. */
    private void phoneLogin(OS3LoginActivity chooser, String mobile) {
        click(chooser, "dyna_rl_phone_login");
        OSPhoneLoginActivity screen = openNext(chooser, OSPhoneLoginActivity.class);
        type(screen, "et_phone_num", mobile);
        type(screen, "et_pwd", PW);
        ((CheckBox) view(screen, "ck_savepwd")).setChecked(true);
        clickAndWait(screen, "btn_login");
    }

    /** A phone account made at the server: SMS code sent and given back with the password. */
    private static void phoneAccount(String mobile) throws Exception {
        // The server's reply to the SMS send carries the serial and the code, and both go back
        // with the encoded password to register the phone.
        JSONObject sms = post("user/sdk/v1/sms_code_send", "apitype", "1", "phone_code", "+1", "mobile", mobile);
        post("user/sdk/v1/mobile", "phone_code", "+1", "mobile", mobile, "serial", sms.getString("serial"),
                "smscode", sms.getString("smscode"), "password", ParamSigner.encodePassword(PW));
    }

    private static ListView popupList() {
        idle();
        // Idles first so the popup opened by the click is showing, then takes the latest popup
        // window the application shows and its user list.
        return (ListView) view(shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "lv_userlist");
    }

    private static View view(View parent, String id) {
        // Resolves the id by name through ResourceLib; unlike the base class's view, it returns
        // null when the view is absent.
        return parent.findViewById(com.melretec.ossdk.agent.util.ResourceLib.getViewID(id));
    }

    private static String text(android.app.Activity activity, String id) {
        return ((TextView) view(activity, id)).getText().toString();
    }

    private static List<String> emails(List<UserInfo> records) {
        List<String> names = new ArrayList<>();
        for (UserInfo user : records) {
            // Tag 1 marks a phone record, named by its bare number; every other record is named by
            // its email.
            names.add(user.getTag() == 1 ? user.getPhoneNum() : user.getEmail());
        }
        return names;
    }
}
