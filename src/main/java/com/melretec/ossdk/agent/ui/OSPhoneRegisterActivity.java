/*
 * Runs a phone-number screen that requests an SMS code, checks it with the server and then opens
 * OSSettingPwdActivity with the verified details. The send button's countdown listener posts a
 * signed send request. A successful send stores the returned serial in the static serial field.
 * The next button reads that serial, validates the inputs, throttles repeat taps and posts a
 * signed verify request. fromType 1 selects the VIP-add mode, which shows the agreement row and
 * the email button and requires the agreement box to be ticked; any other value hides both and
 * uses different title and button text.
 */
package com.melretec.ossdk.agent.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.melretec.ossdk.agent.R;
import com.melretec.ossdk.agent.account.ApiUrls;
import com.melretec.ossdk.agent.account.ResultCallbackListener;
import com.melretec.ossdk.agent.account.ServerApi;
import com.melretec.ossdk.agent.account.SmsCodeCallback;
import com.melretec.ossdk.agent.manager.ActivityStack;
import com.melretec.ossdk.agent.manager.ConfigManager;
import com.melretec.ossdk.agent.model.UserInfo;
import com.melretec.ossdk.agent.util.CommonUtil;
import com.melretec.ossdk.agent.util.DialogUtil;
import com.melretec.ossdk.agent.util.LanguageUtil;
import com.melretec.ossdk.agent.util.ParamSigner;
import com.melretec.ossdk.agent.util.ResourceLib;
import com.melretec.ossdk.agent.util.ToastUtil;
import com.melretec.ossdk.agent.widget.AreaCodePopup;
import com.melretec.ossdk.agent.widget.SendAgainButton;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.StringRequest;

import java.util.TreeMap;

public class OSPhoneRegisterActivity extends UiState implements AreaCodePopup.OnSelectListener {
    private LinearLayout agreementLayout;
    private Button emailRegisterButton;
    private View rootView;
    private TextView titleView;
    LinearLayout phoneNumLayout;
    TextView areaCodeText;
    AreaCodePopup areaCodePopup;
    CheckBox agreementCheckBox;
    private TextView agreementText;
    /**
     * Time in milliseconds of the last verify submission that got past validation; used only to
     * drop taps that come within 2000 ms of it.
     */
    long lastSendTime;
    /**
     * Static, so it is shared by every instance; it is set only by a successful SMS send and read
     * when verify is pressed.
     */
    public static String serial = "";
    private Button nextButton;
    private SendAgainButton sendCodeButton;
    EditText phoneInput;
    EditText codeInput;
    /**
     * Read from the "fromType" extra with a default of 0; only the value 1 turns on VIP-add mode.
     */
    int fromType = 0;
    /**
     * Taken from the "fromType2" extra only when it is an Integer; otherwise it stays 0 and the
     * email button just closes this screen.
     */
    int sourceType;

    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final int layoutResId = ResourceLib.getLayoutId("fyos_activity_phone_register");
        this.rootView = this.getLayoutInflater().inflate(layoutResId, null);
        this.setContentView(this.rootView);
        this.fromType = this.getIntent().getIntExtra("fromType", 0);
        final Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            final Object fromType2 = bundle.get("fromType2");
            if (fromType2 instanceof Integer) {
                this.sourceType = (Integer) fromType2;
            }
        }
        this.areaCodePopup = AreaCodePopup.createAreaCodePopup(this, this);
        this.titleView = this.findViewById(ResourceLib.getViewID("tv_title"));
        this.phoneInput = this.findViewById(ResourceLib.getViewID("et_phone_num"));
        this.codeInput = this.findViewById(ResourceLib.getViewID("et_msg_code"));
        this.agreementCheckBox = this.findViewById(ResourceLib.getViewID("cb_register_agreement"));
        this.agreementText = this.findViewById(ResourceLib.getViewID("tv_agreement"));
        this.sendCodeButton = this.findViewById(ResourceLib.getViewID("btn_send_code"));
        this.areaCodeText = this.findViewById(ResourceLib.getViewID("tv_area_code"));
        this.phoneNumLayout = this.findViewById(ResourceLib.getViewID("ll_phone_num"));
        this.agreementLayout = this.findViewById(ResourceLib.getViewID("lin_agreenment"));
        this.emailRegisterButton = this.findViewById(ResourceLib.getViewID("btn_email_register"));
        this.nextButton = this.findViewById(R.id.btn_next);
        // English labels get a smaller 13sp size on the email and next buttons.
        if (LanguageUtil.getLanguageCode().equals("en")) {
            this.emailRegisterButton.setTextSize(13.0f);
            this.nextButton.setTextSize(13.0f);
        }
        this.findViewById(ResourceLib.getViewID("iv_back")).setOnClickListener(new View.OnClickListener() {
            public void onClick(final View view) {
                OSPhoneRegisterActivity.this.finish();
            }
        });
        this.findViewById(ResourceLib.getViewID("iv_close")).setOnClickListener(new View.OnClickListener() {
            public void onClick(final View view) {
                // Reports the cancelled login first, then closes every stacked activity and exits
                // the app.
                notifyLoginCancel();
                ActivityStack.finishAll();
                ActivityStack.exitApp();
            }
        });
        this.nextButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View view) {
                // Spaces are stripped anywhere in the number, so "138 0000 0000" is checked and
                // sent as "13800000000".
                final String mobile = OSPhoneRegisterActivity.this.phoneInput.getText().toString().trim().replace(" ", "");
                final String areaCodeNum = OSPhoneRegisterActivity.this.areaCodeText.getText().toString();
                final String smsCode = OSPhoneRegisterActivity.this.codeInput.getText().toString().trim();
                // Checks run in a fixed order and only the first failure is shown: phone format,
                // then a code length of 4 to 6, then the agreement (VIP-add mode only), then the
                // throttle.
                if (!CommonUtil.isPhoneNumber(mobile) || TextUtils.isEmpty(mobile)) {
                    showToastFromResource("fyos_account_is_not_phone_num");
                } else if (TextUtils.isEmpty(smsCode) || smsCode.length() > 6 || smsCode.length() < 4) {
                    showToastFromResource("fyos_please_input_valid_code");
                } else if (OSPhoneRegisterActivity.this.isVipAdd() && !OSPhoneRegisterActivity.this.agreementCheckBox.isChecked()) {
                    showToastFromResource("fyos_agreement");
                } else if (System.currentTimeMillis() - OSPhoneRegisterActivity.this.lastSendTime > 2000L) {
                    OSPhoneRegisterActivity.this.lastSendTime = System.currentTimeMillis();
                    // The serial is captured at tap time, so the request and the next screen both
                    // get the same value even if a later SMS response changes the static field.
                    final String verifiedSerial = OSPhoneRegisterActivity.serial;
                    final ServerApi api = ServerApi.getInstance();
                    final Context context = OSPhoneRegisterActivity.this.activity;
                    final ServerApi.ResultCallback callback = new ServerApi.ResultCallback() {
                        @Override
                        public void onFailure(String errorMsg) {
                            // Shows the server's error text; the user stays on this screen and can
                            // retry.
                            showToast(errorMsg);
                        }

                        @Override
                        public void onSuccess() {
                            // Forwards exactly the values that were verified, plus fromType and
                            // the loginType field from the superclass, so the password screen can
                            // finish the flow.
                            final Intent intent = new Intent(OSPhoneRegisterActivity.this.activity, OSSettingPwdActivity.class);
                            intent.putExtra("fromType", OSPhoneRegisterActivity.this.fromType);
                            intent.putExtra("areaCode", areaCodeNum);
                            intent.putExtra("mobile", mobile);
                            intent.putExtra("serial", verifiedSerial);
                            intent.putExtra("smscode", smsCode);
                            intent.putExtra("loginType", loginType);
                            OSPhoneRegisterActivity.this.startActivity(intent);
                        }
                    };
                    // The timestamp is in whole seconds, for example 12345678 ms becomes "12345".
                    final String timestamp = "" + System.currentTimeMillis() / 1000L;
                    final Request<String> request = new StringRequest(api.transformUrl(ApiUrls.UrlPaths.getSmsCodeVerifyUrl()), RequestMethod.POST);
                    // sorted parameters, signed before being sent
                    final TreeMap params = new TreeMap<>();
                    // The TreeMap orders the keys as language, mobile, phone_code, serial,
                    // smscode, tm, ver. The signature is computed over these keys only, because
                    // "sign" is added to the request separately.
                    params.put("phone_code", areaCodeNum);
                    params.put("mobile", mobile);
                    params.put("serial", verifiedSerial);
                    params.put("smscode", smsCode);
                    params.put("tm", timestamp);
                    params.put("language", LanguageUtil.getLanguageCode());
                    params.put("ver", "v1");
                    request.add("sign", ParamSigner.sign(params, "YOUR_VERIFY_SIGN_KEY"));
                    request.add(params);
                    final Dialog dialog = DialogUtil.createLoadingDialog(context,
                            context.getString(ResourceLib.getStringId("fyos_dialog_sending")));
                    // Uses request id 37 (the send request uses 36). The loading dialog goes to
                    // the listener together with the callback.
                    api.addRequest(37, request, new ResultCallbackListener(api, dialog, callback));
                }
            }
        });
        this.agreementText.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View view) {
                final String agreementUrl = ConfigManager.getInstance().getAgreementUrl();
                // An empty agreement URL makes the link do nothing instead of launching a viewer.
                if ("".equals(agreementUrl)) {
                    return;
                }
                final Uri agreementUri = Uri.parse(agreementUrl);
                final Intent intent = new Intent(Intent.ACTION_VIEW, agreementUri);
                OSPhoneRegisterActivity.this.startActivity(intent);
            }
        });
        this.emailRegisterButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View view) {
                // When this screen was opened with fromType2 = 1, it opens the email form and
                // passes that flag on. Otherwise it finishes and returns to the previous activity
                // on the stack.
                if (OSPhoneRegisterActivity.this.sourceType == 1) {
                    final Intent intent = new Intent(OSPhoneRegisterActivity.this.activity, OSEmailRegisterActivity.class);
                    intent.putExtra("fromType2", 1);
                    intent.putExtra("loginType", loginType);
                    OSPhoneRegisterActivity.this.startActivity(intent);
                } else {
                    OSPhoneRegisterActivity.this.finish();
                }
            }
        });
        this.sendCodeButton.setCountDownListener(new SendAgainButton.CountDownListener() {
            @Override
            public void onCountDownStart() {
                // The number is read again here and cleaned the same way as on submit. apitype is
                // "1" in VIP-add mode and "3" otherwise.
                String phoneNum = phoneInput.getText().toString().trim().replace(" ", "");
                final String areaCodeNum = areaCodeText.getText().toString().trim();
                final ServerApi api = ServerApi.getInstance();
                final Context context = activity;
                final String apiType = isVipAdd() ? "1" : "3";
                final ServerApi.SmsCallback callback = sendCodeCallback;
                final String timestamp = String.valueOf(System.currentTimeMillis() / 1000L);
                final Request<String> request = new StringRequest(api.transformUrl(ApiUrls.UrlPaths.getSmsCodeSendUrl()), RequestMethod.POST);
                // sorted parameters, signed before being sent
                final TreeMap params = new TreeMap<>();
                // The keys are signed in sorted order: apitype, language, mobile, phone_code, tm,
                // ver.
                params.put("apitype", apiType);
                params.put("phone_code", areaCodeNum);
                params.put("mobile", phoneNum);
                params.put("tm", timestamp);
                params.put("language", LanguageUtil.getLanguageCode());
                params.put("ver", "v1");
                request.add("sign", ParamSigner.sign(params, "YOUR_SMS_SIGN_KEY"));
                request.add(params);
                final Dialog dialog = DialogUtil.createLoadingDialog(context,
                        context.getString(ResourceLib.getStringId("fyos_dialog_sending")));
                // SmsCodeCallback passes the outcome to sendCodeCallback, whose success path
                // stores the serial needed by the verify step.
                api.addRequest(36, request, new SmsCodeCallback(api, dialog, callback));
            }

            @Override
            public boolean canStart() {
                String phoneNum = phoneInput.getText().toString().trim().replace(" ", "");
                // Returning false shows the invalid-number toast, and the listener does not report
                // a start.
                if (CommonUtil.isPhoneNumber(phoneNum) && !TextUtils.isEmpty(phoneNum)) {
                    return true;
                }
                showToastFromResource("fyos_account_is_not_phone_num");
                return false;
            }

            @Override
            public void onClickDuringCountdown() {
                showToastFromResource("fyos_please_input_valid_num");
            }
        });
        this.areaCodeText.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View view) {
                // The popup is given the width of the phone row and shown as a dropdown directly
                // under it.
                OSPhoneRegisterActivity.this.areaCodePopup.setWidth(OSPhoneRegisterActivity.this.phoneNumLayout.getWidth());
                OSPhoneRegisterActivity.this.areaCodePopup.showAsDropDown(OSPhoneRegisterActivity.this.phoneNumLayout);
                OSPhoneRegisterActivity.this.areaCodePopup.update();
            }
        });
        // This resource text is replaced a few lines below by ConfigManager's default area code.
        this.areaCodeText.setText(ResourceLib.getStringFormResouse("fyos_area_code"));
        boolean vipAdd = isVipAdd();
        this.titleView.setText(vipAdd ? ResourceLib.getStringId("fyos_vip_add") : ResourceLib.getStringId("fyos_find_pwd_by_phone_num"));
        String text = isVipAdd() ? ResourceLib.getStringFormResouse("fyos_next") :ResourceLib.getStringFormResouse("fyos_phone_register_next") ;
        this.nextButton.setText(text);
        this.agreementLayout.setVisibility(isVipAdd() ? View.VISIBLE : View.GONE);
        this.emailRegisterButton.setVisibility(isVipAdd() ? View.VISIBLE : View.GONE);
        // The checkbox starts in whatever state ConfigManager reports, so VIP-add users may
        // already have it ticked.
        this.agreementCheckBox.setChecked(ConfigManager.getInstance().isAgreementChecked());
        this.areaCodeText.setText(ConfigManager.getInstance().getDefaultAreaCode(this));
        final String needAgreementText = this.getString(ResourceLib.getStringId("fyos_need_agreement"));
        final SpannableString agreementSpan = new SpannableString(needAgreementText);
        // Colors every character except the first and the last. For example, "[Terms]" (length 7)
        // gets a span from 1 to 6, which covers "Terms". The string needs at least two characters,
        // or end falls before start.
        agreementSpan.setSpan(new ForegroundColorSpan(Color.parseColor("#ff9703")), 1, needAgreementText.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        this.agreementText.setText(agreementSpan);
    }

    /**
     * Only fromType 1 counts; 0 and any other value give the non-VIP screen.
     */
    final boolean isVipAdd() {
        return this.fromType == 1;
    }

    @Override
    public void onSelect(final UserInfo info) {
    }

    @Override
    public void onSelectAreaCode(final String text) {
        (this.areaCodeText = this.rootView.findViewById(ResourceLib.getViewID("tv_area_code"))).setText(text);
    }

    /**
     * This is a field initializer, so it exists before onCreate runs. It reads sendCodeButton only
     * when the server responds.
     */
    ServerApi.SmsCallback sendCodeCallback = new ServerApi.SmsCallback() {
        @Override
        public void onFailure(String errorMsg) {
            ToastUtil.showCustomToast(errorMsg);
            SendAgainButton button = sendCodeButton;
            // On failure, remainingSeconds is set to zero. Any queued message 1 is dropped and a
            // new one is sent at once, so the countdown handler sees no time left straight away
            // and the user can resend.
            button.remainingSeconds = 0;
            button.countdownHandler.removeMessages(1);
            button.countdownHandler.sendEmptyMessage(1);
        }

        @Override
        public void onSuccess(String serialNum) {
            // Stores the serial statically so that the next verify tap, from this or any later
            // instance, sends it.
            serial = serialNum;
        }
    };

    protected void onDestroy() {
        super.onDestroy();
        // Releases the area-code view reference when the activity is destroyed.
        this.areaCodeText = null;
    }
}
