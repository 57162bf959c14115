/*
 * Shows the email registration screen: it checks the email, a trimmed password of 6 to 20
 * characters and the agreement checkbox, then queues a signed POST through ServerApi.addRequest
 * while a progress dialog is shown. The caller must put an int "fromType2" extra; it is unboxed at
 * once into registerSource and decides what the phone-register button does. Close reports a
 * cancelled login and finishes every activity in ActivityStack, while back only finishes this
 * screen. The account hint, the highlighted agreement text and whether the phone button is visible
 * all come from ConfigManager.
 */
package com.melretec.ossdk.agent.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.melretec.ossdk.agent.R;
import com.melretec.ossdk.agent.account.ApiUrls;
import com.melretec.ossdk.agent.account.EventReporter;
import com.melretec.ossdk.agent.account.ServerApi;
import com.melretec.ossdk.agent.account.EmailRegisterCallback;
import com.melretec.ossdk.agent.manager.ActivityStack;
import com.melretec.ossdk.agent.manager.ConfigManager;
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

/**
 * Email registration class
 */
public class OSEmailRegisterActivity extends UiState {
    EditText accountInput;
    EditText pwdInput;
    CheckBox agreementCheckBox;
    ImageView showPwdIcon;
    /**
     * Tracks the show-password toggle and is flipped at the start of each tap on showPwdIcon.
     */
    boolean pwdVisible = false;
    /**
     * The value 2 (sent by OSEmailLoginActivity) makes the phone button open
     * OSPhoneRegisterActivity; any other value makes it finish this screen.
     */
    int registerSource;
    /**
     * The default of 0 lets the first valid click through the 2000 ms throttle.
     */
    long lastRegisterClickTime;
    private Button registerButton;
    private Button phoneRegisterButton;
    private TextView agreementText;

    /**
     * create current Activity
     *
     * @see android.app.Activity#onCreate(Bundle)
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(ResourceLib
                .getLayoutId("fyos_activity_email_register"));

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // A missing extras bundle or a missing key here throws, because the Integer is unboxed
        // straight into an int.
        registerSource = (Integer) bundle.get("fromType2");

        accountInput = findViewById(ResourceLib
                .getViewID("et_account"));
        pwdInput = findViewById(ResourceLib
                .getViewID("et_pwd"));
        agreementCheckBox = findViewById(ResourceLib
                        .getViewID("cb_register_agreement"));
        showPwdIcon = findViewById(ResourceLib
                .getViewID("iv_show_pwd"));
        agreementText = findViewById(ResourceLib
                        .getViewID("tv_agreement"));
        phoneRegisterButton = findViewById(ResourceLib
                .getViewID("btn_phone_register"));
        registerButton = findViewById(R.id.btn_login);

        // 英文环境下手动调小字体、调整宽度
        if (LanguageUtil.getLanguageCode().equals("en")) {
            ((LinearLayout.LayoutParams) phoneRegisterButton.getLayoutParams()).weight = 1.5f;
            phoneRegisterButton.setTextSize(13);
            registerButton.setTextSize(13);
        }

        // 点击返回按钮
        findViewById(ResourceLib.getViewID("iv_back"))
                .setOnClickListener(v -> {
                    finish();
                });

        // 点击关闭按钮
        findViewById(ResourceLib.getViewID("iv_close"))
                .setOnClickListener(v -> {
                    // Unlike iv_back, which only finishes this screen, close reports the cancel
                    // and then tears down the whole stack of SDK screens.
                    OSEmailRegisterActivity.notifyLoginCancel();

                    // 退出界面堆栈
                    ActivityStack.finishAll();
                    ActivityStack.clear();
                });

        // 点击 注册 按钮
        registerButton.setOnClickListener(v -> {
            String account = accountInput.getText().toString()
                    .trim().replace(" ", "");
            String pwd = pwdInput.getText().toString().trim();

            if (!CommonUtil.isEmail(account) || TextUtils.isEmpty(account)) {
                final String accountIsNotEmail = getString(getStringResId("fyos_account_is_not_email"));
                ToastUtil.showCustomToast(accountIsNotEmail);
                return;
            }

            // 检测密码
            int pwdLen = pwd.length();
            if (TextUtils.isEmpty(pwd)
                    || !(pwdLen >= 6 && pwdLen <= 20)) {
                final String inputCorrectPwd = getString(getStringResId("fyos_input_correct_pwd"));
                ToastUtil.showCustomToast(inputCorrectPwd);
                return;
            }

            if (!agreementCheckBox.isChecked()) {
                ToastUtil.showCustomToast(getString(getStringResId("fyos_agreement")));
                return;
            }

            // 点击时间间隔检测
            if (System.currentTimeMillis()
                    - lastRegisterClickTime > 2000) {
                lastRegisterClickTime = System.currentTimeMillis();
                ServerApi serverApi = ServerApi.getInstance();
                Activity registerActivity = OSEmailRegisterActivity.this;
                // This is always true at this point, because an unchecked box already returned
                // above.
                boolean checked = agreementCheckBox.isChecked();
                String tm = "" + System.currentTimeMillis() / 1000L;
                Request<String> request = new StringRequest(
                        serverApi.transformUrl(ApiUrls.UrlPaths.getRegUrl()), RequestMethod.POST);
                // Sorted TreeMap keys give ParamSigner.sign a fixed order. The signature covers
                // only these fields, since "sign" is added separately before the params go into
                // the request.
                TreeMap<String, String> params = new TreeMap<>();
                params.put("email", account);
                params.put("password", ParamSigner.encodePassword(pwd));
                params.put("tm", tm);
                params.put("ver", "v1");
                params.put("language", LanguageUtil.getLanguageCode());
                request.add("sign", ParamSigner.sign(params, "YOUR_REGISTER_SIGN_KEY"));
                request.add(params);
                // The dialog is opened before the request is queued and handed to the EmailRegisterCallback
                // callback along with this activity, the plain password and the agreement flag.
                Dialog dialog = DialogUtil.createLoadingDialog(registerActivity,
                        registerActivity.getString(ResourceLib.getStringId("fyos_dialog_registering")));
                serverApi.addRequest(18, request,
                        new EmailRegisterCallback(serverApi, dialog, registerActivity, pwd, checked));
                // 上报统计
                EventReporter.getInstance().reportStatistic("102", null, 0);
            }
        });

        // 点击查看服务条款
        agreementText.setOnClickListener(v -> {
            String agreementUrl = ConfigManager.getInstance().getAgreementUrl();
            // An empty agreement URL makes the tap do nothing; otherwise the URL is opened with a
            // VIEW intent.
            if ("".equals(agreementUrl)) {
                return;
            }

            Uri uri = Uri.parse(agreementUrl);
            Intent viewIntent = new Intent(Intent.ACTION_VIEW, uri);
            activity.startActivity(viewIntent);
        });

        // 点击 "显示密码" 按钮
        showPwdIcon.setOnClickListener(v -> {
            if (pwdVisible) {
                pwdVisible = false;
                showPwdIcon.setImageResource(ResourceLib.getDrawableId("fyos_pwd_show"));
                pwdInput.setInputType(InputType.TYPE_CLASS_TEXT
                        | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            } else {
                pwdVisible = true;
                showPwdIcon.setImageResource(ResourceLib.getDrawableId("fyos_pwd_hide"));
                pwdInput.setInputType(InputType.TYPE_CLASS_TEXT
                        | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            }

        });

        // 点击 手机号注册监听
        findViewById(ResourceLib
                .getViewID("btn_phone_register"))
                .setOnClickListener(v -> {
                    // The new phone screen gets fromType 1 and passes fromType2 2 onward, so its
                    // own flow can tell it came from email registration.
                    if (registerSource == 2) {
                        Intent phoneRegisterIntent = new Intent(activity,
                                OSPhoneRegisterActivity.class);
                        phoneRegisterIntent.putExtra("fromType", 1);
                        phoneRegisterIntent.putExtra("fromType2", 2);
                        phoneRegisterIntent.putExtra("loginType", loginType);
                        startActivity(phoneRegisterIntent);
                    } else {
                        finish();
                    }
                });

        // 设置需点击部分字体的颜色
        String needAgreementText = getString(ResourceLib.getStringId("fyos_need_agreement"));
        SpannableString agreementSpan = new SpannableString(needAgreementText);
        // Colours every character except the first and the last; for a 10-character string that is
        // indexes 1 through 8.
        agreementSpan.setSpan(new ForegroundColorSpan(Color.parseColor("#ff9703")), 1,
                needAgreementText.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        agreementText.setText(agreementSpan);

        ConfigManager configManager = ConfigManager.getInstance();
        // accountType 0 shows an email example, 1 a phone-number prompt, and 2 a phone-or-email
        // prompt.
        accountInput.setHint(configManager.accountType == 0? ResourceLib.getStringId("fyos_eg_email")
                : configManager.accountType == 1? ResourceLib.getStringId("fyos_please_input_phone_num")
                : configManager.accountType == 2? ResourceLib.getStringId("fyos_please_input_num_or_email")
                : ResourceLib.getStringId(""));

        // 是否选择 协议
        agreementCheckBox.setChecked(
                ConfigManager.getInstance().isAgreementChecked());
        // With phone login disabled the phone-register button is hidden, so only email
        // registration can be reached from here.
        phoneRegisterButton.setVisibility(ConfigManager.getInstance().isPhoneLoginEnabled() ? View.VISIBLE : View.GONE);
    }
}
