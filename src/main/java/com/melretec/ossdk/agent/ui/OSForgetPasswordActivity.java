/*
 * Lets the user ask for a password reset on an email account. The send button checks the typed
 * address and drops repeat taps. It then posts a signed form (email, timestamp in seconds,
 * language, version) through the shared ServerApi queue while a loading dialog shows. The back
 * icon only closes this screen, whereas the close icon reports a cancelled login and ends every
 * activity held by ActivityStack.
 */
package com.melretec.ossdk.agent.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.melretec.ossdk.agent.R;
import com.melretec.ossdk.agent.account.ApiUrls;
import com.melretec.ossdk.agent.account.ServerApi;
import com.melretec.ossdk.agent.account.ForgetPwdCallback;
import com.melretec.ossdk.agent.manager.ActivityStack;
import com.melretec.ossdk.agent.util.CommonUtil;
import com.melretec.ossdk.agent.util.DialogUtil;
import com.melretec.ossdk.agent.util.LanguageUtil;
import com.melretec.ossdk.agent.util.ParamSigner;
import com.melretec.ossdk.agent.util.ResourceLib;
import com.melretec.ossdk.agent.util.ToastUtil;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.StringRequest;

import java.util.TreeMap;

public class OSForgetPasswordActivity extends UiState implements View.OnClickListener {

    private TextView tvRemindTip;
    EditText etAccount;
    /**
     * Wall-clock time in ms of the last accepted send; it starts at 0, so the first valid tap
     * always passes the 4000 ms throttle.
     */
    long lastSendTime;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(ResourceLib.getLayoutId("fyos_activity_foget_pwd"));
        etAccount = (EditText) findViewById(ResourceLib.getViewID("et_account"));
        tvRemindTip = (TextView) findViewById(R.id.tv_remind_tip);
        // Scrolling movement lets a long reminder text scroll inside its view instead of being cut
        // off.
        tvRemindTip.setMovementMethod(ScrollingMovementMethod.getInstance());

        // ------------------------------- click events ------------------------
        findViewById(ResourceLib.getViewID("iv_back")).setOnClickListener(this);
        findViewById(ResourceLib.getViewID("iv_close")).setOnClickListener(this);
        findViewById(ResourceLib.getViewID("btn_send")).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ResourceLib.getViewID("iv_back")) {
            finish();
        } else if (v.getId() == ResourceLib.getViewID("iv_close")) {
            // Close ends the whole login flow: the cancel is reported first, then every stacked
            // activity is finished and the stack is emptied.
            notifyLoginCancel();
            ActivityStack.finishAll();
            ActivityStack.clear();
        } else if (v.getId() == ResourceLib.getViewID("btn_send")) {
            final String account = etAccount.getText().toString().trim();
            // A blank field and a non-email address each get their own toast and send nothing.
            if (TextUtils.isEmpty(account)) {
                ToastUtil.showCustomToast(getString(getStringResId("fyos_account_is_empty")));
                return;
            } else if (!CommonUtil.isEmail(account)) {
                ToastUtil.showCustomToast(getString(getStringResId("fyos_account_is_not_email")));
                return;
            } else if (System.currentTimeMillis() - lastSendTime <= 4000) {
                return;
            }
            // Stamped before the request is queued, so even a request that later fails holds off
            // resends for 4 s.
            lastSendTime = System.currentTimeMillis();
            ServerApi serverApi = ServerApi.getInstance();
            // Timestamp in whole seconds, e.g. 12,345,678 ms becomes "12345".
            String tm = "" + System.currentTimeMillis() / 1000L;
            Request<String> request = new StringRequest(serverApi.transformUrl(ApiUrls.UrlPaths.getPwdResetUrl()), RequestMethod.POST);
            // TreeMap keeps the keys sorted (email, language, tm, ver), so the map given to
            // ParamSigner is always walked in the same order.
            TreeMap params = new TreeMap<>();
            params.put("email", account);
            params.put("tm", tm);
            params.put("language", LanguageUtil.getLanguageCode());
            params.put("ver", "v1");
            // The signature is computed over the four params only; it is added as a separate field
            // and is not itself in the signed map.
            request.add("sign", ParamSigner.sign(params, "FORGET_PASSWORD_SIGN_KEY_PLACEHOLDER"));
            request.add(params);
            Dialog dialog = DialogUtil.createLoadingDialog(activity,
                    activity.getString(ResourceLib.getStringId("fyos_dialog_sending")));
            // Queued under id 22; the dialog and activity go to the callback, and nothing in this
            // method closes the dialog.
            serverApi.addRequest(22, request, new ForgetPwdCallback(serverApi, dialog, activity));
        }
    }
}
