package com.melretec.ossdk.agent;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;

import com.example.game.GameActivity;
import com.melretec.ossdk.agent.ui.OS3LoginActivity;
import com.melretec.ossdk.agent.ui.OSEmailLoginActivity;
import com.melretec.ossdk.agent.ui.OSInitErrorActivity;
import com.melretec.ossdk.agent.util.ParamSigner;

import org.json.JSONObject;
import org.robolectric.Robolectric;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * The login paths the account tests share: accounts that already exist at the server (made there,
 * as by a person on another device), and logins through the SDK's own screens.
 */
public abstract class LoginFlows extends SdkTestBase {

    /** Posts a form straight to the server stand-in, as another device would; returns the reply's data. */
    protected static JSONObject post(String path, String... pairs) throws Exception {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < pairs.length; i += 2) {
            form.append(i > 0 ? "&" : "").append(pairs[i]).append('=')
                    .append(URLEncoder.encode(pairs[i + 1], "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        connection.setDoOutput(true);
        connection.getOutputStream().write(form.toString().getBytes(StandardCharsets.UTF_8));
        try (InputStream in = connection.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("data");
        }
    }

    /** An email account registered at the server; the password as the SDK's screens send it. */
    protected static JSONObject serverAccount(String email, String password) throws Exception {
        return post("user/sdk/v1/reg", "email", email, "password", ParamSigner.encodePassword(password));
    }

    /** The account logs in on another device: the server gives a new token, the one saved here expires. */
    protected static void loginElsewhere(String email, String password) throws Exception {
        post("user/sdk/v1/login", "email", email, "password", ParamSigner.encodePassword(password));
    }

    /** The game starts while the server refuses the config: the init-error screen opens. */
    protected void startGameWithoutConfig() {
        server.initCode = -1;
        try {
            game = Robolectric.buildActivity(GameActivity.class).setup().get();
            awaitNext(game, OSInitErrorActivity.class);
        } finally {
            server.initCode = 1;
        }
    }

    /** The game calls login with nobody saved: the chooser. */
    protected OS3LoginActivity chooser() {
        FoyoOSSDK.getInstance().login(game);
        idle();
        return openNext(game, OS3LoginActivity.class);
    }

    /** Email link, account and password typed, remember-password as given, login clicked; waits for the game's answer. */
    protected void emailLogin(OS3LoginActivity chooser, String email, String password, boolean remember) {
        click(chooser, "dyna_rl_email_login");
        OSEmailLoginActivity screen = openNext(chooser, OSEmailLoginActivity.class);
        type(screen, "et_account", email);
        type(screen, "et_pwd", password);
        ((CheckBox) view(screen, "ck_savepwd")).setChecked(remember);
        clickAndWait(screen, "btn_login");
    }

    /** Idles until the activity has started the next screen, then opens it. */
    protected static <T extends android.app.Activity> T awaitNext(android.app.Activity from, Class<T> expected) {
        idleUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        return openNext(from, expected);
    }

    /** Clicks and idles until the game's listeners have received one more result. */
    protected void clickAndWait(android.app.Activity activity, String id) {
        andWait(() -> click(activity, id));
    }

    /** Runs the action and idles until the game's listeners have received one more result. */
    protected void andWait(Runnable action) {
        int before = answers().size();
        action.run();
        idleUntil(() -> answers().size() > before);
    }

    /** What the game's listeners received, without the init status (init asks the config twice). */
    protected java.util.List<String> answers() {
        java.util.List<String> answers = new java.util.ArrayList<>(game.received);
        answers.removeIf(s -> s.startsWith("init status"));
        return answers;
    }

    /** The last thing the game's listeners received, init status aside. */
    protected String lastReceived() {
        java.util.List<String> answers = answers();
        return answers.isEmpty() ? null : answers.get(answers.size() - 1);
    }

    /** Sign-in or Facebook screen the SDK started on the game answers with these extras. */
    protected void answer(int resultCode, String... extras) {
        Intent started = shadowOf(game).getNextStartedActivity();
        Intent data = new Intent();
        for (int i = 0; i < extras.length; i += 2) {
            data.putExtra(extras[i], extras[i + 1]);
        }
        shadowOf(game).receiveResult(started, resultCode, data);
        idle();
    }
}
