/*
 * Logs in by phone number. The user picks an area code from one popup and types a number and
 * password, or fills them from saved phone records shown in a second popup. Both popups call back
 * into this activity, and deleting a record also resets AccountMonitor. The login button checks
 * the input, allows one accepted tap per 2 s, and hands a signed, highest-priority POST to
 * ServerApi.requestAccountLogin. Back and close both reopen OS3LoginActivity, and when a user was passed
 * in the hardware back key does nothing.
 */
package com.melretec.ossdk.agent.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.melretec.ossdk.agent.account.ApiUrls;
import com.melretec.ossdk.agent.account.EventReporter;
import com.melretec.ossdk.agent.account.ServerApi;
import com.melretec.ossdk.agent.manager.ConfigManager;
import com.melretec.ossdk.agent.model.UserInfo;
import com.melretec.ossdk.agent.monitor.AccountMonitor;
import com.melretec.ossdk.agent.util.AccountUtil;
import com.melretec.ossdk.agent.util.CommonUtil;
import com.melretec.ossdk.agent.util.LanguageUtil;
import com.melretec.ossdk.agent.util.ParamSigner;
import com.melretec.ossdk.agent.util.ResourceLib;
import com.melretec.ossdk.agent.widget.AreaCodePopup;
import com.yanzhenjie.nohttp.Priority;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.StringRequest;

import java.util.List;
import java.util.TreeMap;

public class OSPhoneLoginActivity extends UiState
        implements View.OnClickListener, AreaCodePopup.OnDeleteListener, AreaCodePopup.OnSelectListener {

    LinearLayout llPhoneNum;
    TextView tvAreaCode;

    CheckBox ckSavePwd;
    ImageView ivShowPwd;
    EditText etPhoneNum, etPwd;
    private ImageView ivMultiPhone;

    AreaCodePopup areaCodePopup, accountPopup;

    List<UserInfo> userList;
    private ImageView ivBack;

    /**
     * True while the password is masked; the eye icon flips it together with the input type and
     * transformation method.
     */
    boolean pwdHidden = true;
    /**
     * Time in ms of the last accepted login tap; 0 lets the first tap through.
     */
    long lastReqTime = 0;
    /**
     * User passed in under "currUserInfo"; when set it prefills the number field and makes the
     * back key do nothing.
     */
    private UserInfo currentInfo;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(ResourceLib.getLayoutId("fyos_activity_phone_login"));

        // ---------------------------- initialize view---------------------------------------
        llPhoneNum = (LinearLayout) findViewById(ResourceLib.getViewID("ll_phone_num"));
        tvAreaCode = (TextView) findViewById(ResourceLib.getViewID("tv_area_code"));
        ckSavePwd = (CheckBox) findViewById(ResourceLib.getViewID("ck_savepwd"));
        ivShowPwd = (ImageView) findViewById(ResourceLib.getViewID("iv_show_pwd"));
        etPhoneNum = (EditText) findViewById(ResourceLib.getViewID("et_phone_num"));
        etPwd = (EditText) findViewById(ResourceLib.getViewID("et_pwd"));
        ivMultiPhone = (ImageView) findViewById(ResourceLib.getViewID("iv_multi_phone"));
        ivBack = (ImageView) findViewById(ResourceLib.getViewID("iv_back"));
        // The back icon shows a home image; tapping it opens OS3LoginActivity, the same as close.
        ivBack.setImageResource(ResourceLib.getDrawableId("fyos_home"));

        // -------------------------- click events-------------------------------------
        findViewById(ResourceLib.getViewID("btn_login")).setOnClickListener(this);
        findViewById(ResourceLib.getViewID("rela_forget_pwd")).setOnClickListener(this);
        findViewById(ResourceLib.getViewID("tv_area_code")).setOnClickListener(this);
        findViewById(ResourceLib.getViewID("iv_show_pwd")).setOnClickListener(this);
        findViewById(ResourceLib.getViewID("iv_multi_phone")).setOnClickListener(this);
        findViewById(ResourceLib.getViewID("btn_register")).setOnClickListener(this);
        findViewById(ResourceLib.getViewID("iv_close")).setOnClickListener(this);
        findViewById(ResourceLib.getViewID("iv_back")).setOnClickListener(this);

        Intent intent = getIntent();
        if (intent != null) {
            currentInfo = (UserInfo) intent.getSerializableExtra("currUserInfo");
            if (currentInfo != null) {
                etPhoneNum.setText(currentInfo.getPhoneNum());
            }
        }
        // Starts masked to match pwdHidden = true; input type and transformation method are always
        // changed as a pair.
        etPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        etPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
        areaCodePopup = AreaCodePopup.createAreaCodePopup(this, this);

        userList = AccountUtil.getPhoneRecords();
        // Built from the records present at start; the multi-phone button rebuilds it on each open
        // so later changes appear.
        accountPopup = AreaCodePopup.createAccountPopup(this, userList, this, this);
        // The checkbox and area code start from the settings held by ConfigManager.
        ckSavePwd.setChecked(ConfigManager.getInstance().isSavePwdChecked());
        tvAreaCode.setText(ConfigManager.getInstance().getDefaultAreaCode(this));
    }

    @Override
    public void onClick(View v) {
        String account, pwd;
        Intent intent;

        if (v.getId() == ResourceLib.getViewID("btn_login")) {
            account = etPhoneNum.getText().toString().trim();
            pwd = etPwd.getText().toString().trim();
            // A number that fails isPhoneNumber and a blank field share one toast.
            if (!CommonUtil.isPhoneNumber(account) || TextUtils.isEmpty(account)) {
                showToastFromResource("fyos_account_is_not_phone_num");
                return;
            } else if (TextUtils.isEmpty(pwd) || !CommonUtil.isValidPassword(pwd)) {
                showToastFromResource("fyos_input_correct_pwd");
                return;
            }
            String areaCode = tvAreaCode.getText().toString();

            long currTime = System.currentTimeMillis();
            // A tap within 2000 ms of the last accepted one shows a toast and stops. E.g. with
            // taps at 0, 1500 and 2100 ms, the second is refused and the third sent: a refused tap
            // leaves lastReqTime alone, and 2100 - 0 > 2000. Taps that fail validation never reach
            // this check, so they do not count either.
            if (currTime - lastReqTime > 2000) {
                lastReqTime = currTime;
            } else {
                showToastFromResource("fyos_click_so_fast");
                return;
            }

            ServerApi serverApi = ServerApi.getInstance();
            boolean savePwd = ckSavePwd.isChecked();
            String tm = "" + System.currentTimeMillis() / 1000L;
            Request<String> request = new StringRequest(serverApi.transformUrl(ApiUrls.UrlPaths.getLoginUrl()), RequestMethod.POST);
            // Login is queued at NoHttp's highest priority.
            request.setPriority(Priority.HIGHEST);
            TreeMap params = new TreeMap<>();
            params.put("phone_code", areaCode);
            params.put("mobile", account);
            // Only the encoded password goes into the signed params; the plain text is passed
            // separately to requestAccountLogin.
            params.put("password", ParamSigner.encodePassword(pwd));
            params.put("tm", tm);
            params.put("language", LanguageUtil.getLanguageCode());
            params.put("ver", "v1");
            // The signature covers the six params only and is added as its own field.
            request.add("sign", ParamSigner.sign(params, "PHONE_LOGIN_SIGN_KEY_PLACEHOLDER"));
            request.add(params);
            // Besides the request, requestAccountLogin gets the plain password and the save-password
            // choice; the trailing 1 is passed as it stands.
            serverApi.requestAccountLogin(activity, request, pwd, savePwd, 1);
            // Statistic "104" is reported as soon as the request is handed over, whatever the
            // login result.
            EventReporter.getInstance().reportStatistic("104", null, 0);

        } else if (v.getId() == ResourceLib.getViewID("rela_forget_pwd")) {
            intent = new Intent(activity, OSSelectRecoveryModeActivity.class);
            // loginType comes from UiState and is passed on unchanged.
            intent.putExtra("loginType", loginType);
            startActivity(intent);

        } else if (v.getId() == ResourceLib.getViewID("tv_area_code")) {
            // Sized to the phone row's width and dropped below it; update() applies the new width
            // to the window being shown.
            areaCodePopup.setWidth(llPhoneNum.getWidth());
            areaCodePopup.showAsDropDown(llPhoneNum);
            areaCodePopup.update();

        } else if (v.getId() == ResourceLib.getViewID("iv_show_pwd")) {
            if (pwdHidden) {
                ivShowPwd.setImageResource(ResourceLib.getDrawableId("fyos_pwd_show"));
                pwdHidden = false;
                etPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                etPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
                ivShowPwd.setImageResource(ResourceLib.getDrawableId("fyos_pwd_hide"));
                pwdHidden = true;
                etPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                etPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }

        } else if (v.getId() == ResourceLib.getViewID("iv_multi_phone")) {
            // A second tap closes an open list instead of reopening it.
            if (accountPopup.isShowing()) {
                accountPopup.dismiss();
                return;
            }
            hideSoftInput();
            // Records are read again and the popup rebuilt on each open, so deletions and new
            // saves show up; with no records nothing opens.
            userList = AccountUtil.getPhoneRecords();
            if (!userList.isEmpty()) {
                accountPopup = AreaCodePopup.createAccountPopup(activity, userList, this, this);
                accountPopup.setWidth(llPhoneNum.getWidth());
                accountPopup.setFocusable(true);
                accountPopup.showAsDropDown(llPhoneNum);
                accountPopup.update();
            }
        } else if (v.getId() == ResourceLib.getViewID("btn_register")) {
            intent = new Intent(activity, OSPhoneRegisterActivity.class);
            intent.putExtra("loginType", loginType);
            // The register screen receives 1 under both fromType2 and fromType.
            intent.putExtra("fromType2", 1);
            intent.putExtra("fromType",1);
            startActivity(intent);

        } else if (v.getId() == ResourceLib.getViewID("iv_back") || v.getId() == ResourceLib.getViewID("iv_close")) {
            // Back and close act alike: they open OS3LoginActivity with isVisible false and
            // loginType 0, then finish this screen.
            intent = new Intent(activity, OS3LoginActivity.class);
            intent.putExtra("isVisible", false);
            intent.putExtra("loginType", 0);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onSelectAreaCode(String areaCode) {
        tvAreaCode.setText(areaCode);
    }

    @Override
    public void onSelect(UserInfo userInfo) {
        // Picking a saved record fills the area code, number and stored password together.
        String phoneNum = userInfo.getPhoneNum();
        tvAreaCode.setText(userInfo.getAreaCode());
        etPhoneNum.setText(phoneNum);
        etPwd.setText(userInfo.getPassword());
    }

    @Override
    public void onDelete(UserInfo userInfo) {
        // The record is removed from both the phone and quick lists, the open popup's adapter is
        // refreshed, then AccountMonitor's helper is cleared and the monitor reset.
        AccountUtil.removePhoneRecord(userInfo);
        AccountUtil.removeQuickRecord(userInfo);
        accountPopup.accountAdapter.notifyDataSetChanged();
        AccountMonitor.clearHelper.clear();
        AccountMonitor.reset();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // When a user was passed in, the hardware back key is consumed and does nothing; otherwise
        // the default handling applies.
        if (keyCode == KeyEvent.KEYCODE_BACK && currentInfo != null) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
