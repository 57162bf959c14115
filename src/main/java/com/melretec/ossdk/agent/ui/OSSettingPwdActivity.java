/*
 * Lets the user choose a new password after an SMS step and sends it to the server, either to
 * register a mobile number or to reset that number's password. The area code, mobile, serial and
 * SMS code arrive as intent extras in onCreate and are sent back unchanged with the password. Each
 * of the two password fields has an eye icon that toggles masking. The modify button checks the
 * inputs, then builds a signed POST and hands it to ServerApi with a callback and a loading
 * dialog.
 */
package com.melretec.ossdk.agent.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.melretec.ossdk.agent.account.ApiUrls;
import com.melretec.ossdk.agent.account.EventReporter;
import com.melretec.ossdk.agent.account.PhoneRegisterCallback;
import com.melretec.ossdk.agent.account.SendCodeCallback;
import com.melretec.ossdk.agent.account.ServerApi;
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

public class OSSettingPwdActivity extends UiState {
    EditText pwdInput;

    ImageView showPwdIcon;

    EditText affirmPwdInput;
    ImageView affirmShowPwdIcon;

    private Button modifyButton;

    /**
     * Each eye icon flips only its own flag, and the flag picks which icon and transformation are
     * applied next.
     */
    boolean pwdVisible = false;
    boolean affirmPwdVisible = false;

    /**
     * Picks what a valid submit does: 1 registers the mobile number, 2 resets its password, and
     * the default 0 or any other value sends nothing and shows no message.
     */
    int fromType = 0;

    /**
     * These are filled from the intent in onCreate; getStringExtra returns null for an absent
     * extra, so a missing value replaces the empty default with null.
     */
    String areaCode = "";
    String mobile = "";
    String serial = "";
    String smsCode = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(ResourceLib.getLayoutId("fyos_activity_setting_pwd"));

        Intent intent = getIntent();
        fromType = intent.getIntExtra("fromType", 0);
        areaCode = intent.getStringExtra("areaCode");
        mobile = intent.getStringExtra("mobile");
        serial = intent.getStringExtra("serial");
        smsCode = intent.getStringExtra("smscode");

        pwdInput = (EditText) findViewById(ResourceLib.getViewID("et_password"));
        showPwdIcon = (ImageView) findViewById(ResourceLib.getViewID("iv_show_pwd"));
        affirmPwdInput = (EditText) findViewById(ResourceLib.getViewID("et_affirm_pwd"));
        affirmShowPwdIcon = (ImageView) findViewById(ResourceLib.getViewID("iv_affirm_show_pwd"));
        modifyButton = (Button) findViewById(ResourceLib.getViewID("btn_modify"));

        // Only the first field is masked here; the confirmation field starts with whatever input
        // type the layout gives it.
        pwdInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        pwdInput.setTransformationMethod(PasswordTransformationMethod.getInstance());


        // 事件绑定
        findViewById(ResourceLib.getViewID("iv_back")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(ResourceLib.getViewID("iv_close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the back arrow, which finishes only this screen, closing reports a
                // cancelled login and then finishes every activity ActivityStack holds.
                notifyLoginCancel();
                ActivityStack.finishAll();
            }
        });

        showPwdIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Showing switches to the visible-password input type with
                // HideReturnsTransformationMethod; hiding restores the password type and
                // PasswordTransformationMethod.
                if (!pwdVisible) {
                    pwdVisible = true;
                    showPwdIcon.setImageResource(ResourceLib.getDrawableId("fyos_pwd_show"));
                    pwdInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    pwdInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    // Moves the cursor back to the end of the text after the input type and
                    // transformation change.
                    pwdInput.setSelection(pwdInput.getText().length());
                } else {
                    pwdVisible = false;
                    showPwdIcon.setImageResource(ResourceLib.getDrawableId("fyos_pwd_hide"));
                    pwdInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    pwdInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    pwdInput.setSelection(pwdInput.getText().length());
                }
            }
        });
        affirmShowPwdIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This toggle changes only the transformation, so the confirmation field keeps the
                // input type the layout gave it.
                if (!affirmPwdVisible) {
                    affirmPwdVisible = true;
                    affirmShowPwdIcon.setImageResource(ResourceLib.getDrawableId("fyos_pwd_show"));
                    affirmPwdInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    affirmPwdInput.setSelection(affirmPwdInput.getText().length());
                } else {
                    affirmPwdVisible = false;
                    affirmShowPwdIcon.setImageResource(ResourceLib.getDrawableId("fyos_pwd_hide"));
                    affirmPwdInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    affirmPwdInput.setSelection(affirmPwdInput.getText().length());
                }
            }
        });
        modifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String pwd = pwdInput.getText().toString().trim();
                String affirmPwd = affirmPwdInput.getText().toString().trim();
                // The statistic is reported on every tap, before validation, so taps that fail the
                // checks are counted too.
                EventReporter.getInstance().reportStatistic("102", null, 0);
                final Activity activity = OSSettingPwdActivity.this;
                // Both values are trimmed first, so "abc123 " and "abc123" count as equal; the
                // password must pass CommonUtil.isValidPassword before the confirmation is
                // compared.
                if (TextUtils.isEmpty(pwd) || !CommonUtil.isValidPassword(pwd)) {
                    ToastUtil.showCustomToast(ResourceLib.getStringFormResouse("fyos_input_correct_pwd"));
                } else if (TextUtils.isEmpty(affirmPwd) || !pwd.equals(affirmPwd)) {
                    ToastUtil.showCustomToast(ResourceLib.getStringFormResouse("fyos_please_verify_pwd"));
                } else {
                    // Registration and reset build the same parameter set and differ only in URL,
                    // signing key, request code and callback.
                    if (fromType == 1){
                        ServerApi serverApi = ServerApi.getInstance();
                        // Whole seconds since the epoch, truncated: 12345678 ms gives "12345".
                        String currentTime = "" + System.currentTimeMillis()/1000;
                        String url = serverApi.transformUrl(ApiUrls.UrlPaths.getMobileUrl());
                        Request<String> request = new StringRequest(url, RequestMethod.POST);
                        // TreeMap keeps the keys in sorted order, so the map handed to the signer
                        // always iterates them in the same sequence.
                        TreeMap<String, String> params = new TreeMap<>();
                        params.put("phone_code", areaCode);
                        params.put("mobile", mobile);
                        params.put("serial", serial);
                        params.put("smscode", smsCode);
                        // Only the encoded form of the password goes into the request; the plain
                        // value stays local.
                        params.put("password", ParamSigner.encodePassword(pwd));
                        params.put("language", LanguageUtil.getLanguageCode());
                        params.put("tm", currentTime);
                        params.put("ver", "v1");

                        // The signature is computed over the params map before "sign" is added, so
                        // the sign value is not part of its own input; the params are then copied
                        // into the request after it.
                        request.add("sign", ParamSigner.sign(params, "YOUR_SIGN_KEY_MOBILE_REG"));
                        request.add(params);

                        // Shown before the request is queued, and passed to the callback together
                        // with ServerApi.
                        Dialog waitingDialog = DialogUtil.createLoadingDialog(activity, activity.getString(ResourceLib.getStringId("fyos_dialog_sending")));
                        // The registration callback also gets this activity and the plain
                        // password.
                        serverApi.addRequest(38, request, new PhoneRegisterCallback(serverApi, waitingDialog, OSSettingPwdActivity.this, pwd));
                    }else{
                        // Reset uses its own URL, its own signing key and request code 41, and its
                        // callback gets no password.
                        if (fromType == 2){
                            ServerApi serverApi = ServerApi.getInstance();
                            String currentTime = String.valueOf(System.currentTimeMillis()/1000);
                            String url = serverApi.transformUrl(ApiUrls.UrlPaths.getPwdResetMobileUrl());
                            Request<String> request = new StringRequest(url, RequestMethod.POST);
                            TreeMap<String, String> params = new TreeMap<>();
                            params.put("phone_code", areaCode);
                            params.put("mobile", mobile);
                            params.put("serial", serial);
                            params.put("smscode", smsCode);
                            params.put("password",ParamSigner.encodePassword(pwd));
                            params.put("language", LanguageUtil.getLanguageCode());
                            params.put("tm", currentTime);
                            params.put("ver", "v1");

                            request.add("sign", ParamSigner.sign(params, "YOUR_SIGN_KEY_PWD_RESET"));
                            request.add(params);

                            Dialog waitingDialog = DialogUtil.createLoadingDialog(activity, activity.getString(ResourceLib.getStringId("fyos_dialog_sending")));
                            serverApi.addRequest(41, request, new SendCodeCallback(serverApi, waitingDialog, OSSettingPwdActivity.this));
                        }
                    }
                }
            }
        });
    }
}
