/*
 * Shows the email login screen, checks the typed email and password, and hands a signed POST
 * request to ServerApi.requestAccountLogin. A drop-down popup lists saved accounts from
 * AccountUtil.getUserRecords, and picking one fills both fields. The multi-account click loads
 * userInfoList and the item click reads it, so items can only be picked after the popup has been
 * opened with records. The back and close icons both reopen OS3LoginActivity with loginType 0.
 * Register and forgot-password open other screens. When the intent carries currUserInfo, the
 * account field is prefilled and the Back key is swallowed.
 */
package com.melretec.ossdk.agent.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.melretec.ossdk.agent.account.ApiUrls;
import com.melretec.ossdk.agent.account.EventReporter;
import com.melretec.ossdk.agent.account.ServerApi;
import com.melretec.ossdk.agent.account2.UserAccountAdapter;
import com.melretec.ossdk.agent.manager.ConfigManager;
import com.melretec.ossdk.agent.model.UserInfo;
import com.melretec.ossdk.agent.util.AccountUtil;
import com.melretec.ossdk.agent.util.CommonUtil;
import com.melretec.ossdk.agent.util.LanguageUtil;
import com.melretec.ossdk.agent.util.ParamSigner;
import com.melretec.ossdk.agent.util.ResourceLib;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.StringRequest;

import java.util.List;
import java.util.TreeMap;

/**
 * Email login interface class
 */
public class OSEmailLoginActivity extends UiState {

    /**
     * Shared between the item click, which writes into it, and the login click, which reads the
     * trimmed text.
     */
    EditText accountInput;
    EditText pwdInput;
    CheckBox savePwdCheckBox;
    RelativeLayout accountLayout;
    ImageView showPwdIcon;
    /**
     * Starts true to match the hidden-password mode set in onCreate; each tap on showPwdIcon flips
     * it.
     */
    boolean pwdHidden = true;
    PopupWindow userPopup;
    ListView userListView;
    List<UserInfo> userInfoList;
    private ImageView backIcon;
    private ImageView multiAccountIcon;
    UserAccountAdapter userAdapter;
    private View userListContainer;
    /**
     * Starting at 0 means the first login click always passes the 2000 ms throttle.
     */
    long lastLoginClickTime = 0;
    private int fromType = 0;
    /**
     * Read from the "currUserInfo" extra. When it is not null it prefills the account field with
     * the nickname and blocks the Back key in onKeyDown.
     */
    private UserInfo currUserInfo;

    /**
     * create current Activity
     *
     * @see android.app.Activity#onCreate(Bundle)
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(ResourceLib.getLayoutId("fyos_activity_email_login"));

        Intent intent = getIntent();
        if (intent != null) {
            fromType = intent.getIntExtra("fromType", 0);
            currUserInfo = (UserInfo) intent.getSerializableExtra("currUserInfo");
        }

        savePwdCheckBox = findViewById(ResourceLib
                .getViewID("ck_savepwd"));
        showPwdIcon = findViewById(ResourceLib
                .getViewID("iv_show_pwd"));
        accountInput = findViewById(ResourceLib
                .getViewID("et_account"));
        pwdInput = findViewById(ResourceLib
                .getViewID("et_pwd"));
        multiAccountIcon = findViewById(ResourceLib.getViewID("iv_multi_account"));
        accountLayout = findViewById(ResourceLib.getViewID("rela_account"));

        backIcon = findViewById(ResourceLib
                .getViewID("iv_back"));
        // The back icon gets the "fyos_home" image because it returns to OS3LoginActivity rather
        // than to the previous screen.
        backIcon.setImageResource(ResourceLib.getDrawableId("fyos_home"));

        if (currUserInfo != null) {
            accountInput.setText(currUserInfo.getNickName());
        }

        // 初始化成密码不可见模式
        pwdInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        pwdInput.setTransformationMethod(
                PasswordTransformationMethod.getInstance());

        userListContainer = LayoutInflater.from(this)
                .inflate(ResourceLib.getLayoutId("fyos_list_user"), null);

        userListView = userListContainer.findViewById(ResourceLib.getViewID("lv_userlist"));

        // The 90 width is only a starting value; the multi-account click resets it to the account
        // row's width before each showing.
        userPopup = new PopupWindow(userListContainer, 90, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A background drawable, here fully transparent, is set so the popup handles
        // outside touches and closes on them together with setOutsideTouchable.
        userPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        userPopup.setOutsideTouchable(true);
        userPopup.setFocusable(true);

        // The position indexes userInfoList, the same list given to the adapter when the popup was
        // opened. The user's email and saved password are copied into the fields, so the login
        // click then sends those values.
        userListView.setOnItemClickListener((parent, view, position, id) -> {
            if (userListView == null) {
                return;
            }

            // 把点击的用户名写到输入框里面去
            UserInfo user = userInfoList.get(position);
            if (user == null) {
                return;
            }

            accountInput.setText(user.getEmail());
            pwdInput.setText(user.getPassword());

            userPopup.dismiss();
        });

        userPopup.setOnDismissListener(() -> {

        });

        // 返回首页
        backIcon.setOnClickListener(v -> {
            Intent chooserIntent = new Intent(activity, OS3LoginActivity.class);
            chooserIntent.putExtra("isVisible", false);
            chooserIntent.putExtra("loginType", 0);
            startActivity(chooserIntent);
            finish();
        });

        // 点击关闭按钮
        findViewById(ResourceLib.getViewID("iv_close"))
                .setOnClickListener(v -> {
                    Intent chooserIntent = new Intent(activity, OS3LoginActivity.class);
                    chooserIntent.putExtra("isVisible", false);
                    chooserIntent.putExtra("loginType", 0);
                    startActivity(chooserIntent);
                    finish();
                });

        // 注册按钮
        findViewById(ResourceLib.getViewID("btn_register"))
                .setOnClickListener(v -> {
                    Intent registerIntent = new Intent(activity, OSEmailRegisterActivity.class);
                    // The fixed fromType2 value 2 is what OSEmailRegisterActivity reads as
                    // registerSource; with it, that screen's phone-register button opens
                    // OSPhoneRegisterActivity instead of just finishing.
                    registerIntent.putExtra("loginType", loginType);
                    registerIntent.putExtra("fromType2", 2);
                    startActivity(registerIntent);
                });

        // 登录按钮
        findViewById(ResourceLib.getViewID("btn_login"))
                .setOnClickListener(v -> {
                    String account = accountInput.getText().toString().trim();
                    String pwd = pwdInput.getText().toString().trim();

                    // Validation runs before the throttle, so invalid input shows a toast without
                    // updating lastLoginClickTime.
                    if (!CommonUtil.isEmail(account) || TextUtils.isEmpty(account)) {
                        showToastFromResource("fyos_account_is_not_email");
                        return;
                    }

                    if (TextUtils.isEmpty(pwd) || !CommonUtil.isValidPassword(pwd)) {
                        showToastFromResource("fyos_input_correct_pwd");
                        return;
                    }

                    // Throttle: a click at 10000 ms stores 10000; one at 11500 (difference 1500)
                    // gets the "too fast" toast; one at 12100 (difference 2100) sends and stores
                    // 12100.
                    if (System.currentTimeMillis() - lastLoginClickTime > 2000) {
                        lastLoginClickTime = System.currentTimeMillis();
                        ServerApi serverApi = ServerApi.getInstance();
                        boolean savePwd = savePwdCheckBox.isChecked();
                        // Seconds since the epoch as a string; for example 12345678 ms becomes
                        // "12345".
                        String tm = String.valueOf(System.currentTimeMillis() / 1000L);
                        Request<String> request = new StringRequest(
                                serverApi.transformUrl(ApiUrls.UrlPaths.getLoginUrl()), RequestMethod.POST);
                        // A TreeMap keeps the keys sorted (email, language, password, tm, ver), so
                        // ParamSigner.sign always sees them in the same order.
                        TreeMap<String, String> params = new TreeMap<>();
                        params.put("email", account);
                        // The server gets the encoded password, but the plain pwd is passed
                        // separately to serverApi.requestAccountLogin together with the save-password choice.
                        params.put("password", ParamSigner.encodePassword(pwd));
                        params.put("tm", tm);
                        params.put("language", LanguageUtil.getLanguageCode());
                        params.put("ver", "v1");
                        // The signature is computed over params before "sign" exists, so it covers
                        // only the five fields; then both go into the request body.
                        request.add("sign", ParamSigner.sign(params, "YOUR_LOGIN_SIGN_KEY"));
                        request.add(params);
                        serverApi.requestAccountLogin(activity, request, pwd, savePwd, 0);
                        // 上报统计
                        EventReporter.getInstance().reportStatistic("104", null, 0);
                    } else {
                        showToastFromResource("fyos_click_so_fast");
                    }
                });

        // 点击"忘记密码"监听
        findViewById(ResourceLib
                .getViewID("rela_forget_pwd"))
                .setOnClickListener(v -> {
                    Intent recoveryIntent;
                    ConfigManager configManager = ConfigManager
                            .getInstance();
                    // Phone recovery being enabled decides between the recovery-mode chooser and
                    // the direct forgot-password screen; either one receives the current
                    // loginType.
                    if (configManager.isPhoneLoginEnabled()) {
                        recoveryIntent = new Intent(activity,
                                OSSelectRecoveryModeActivity.class);
                    } else {
                        recoveryIntent = new Intent(activity,
                                OSForgetPasswordActivity.class);
                    }
                    recoveryIntent.putExtra("loginType", loginType);
                    startActivity(recoveryIntent);
                });

        // 点击"显示密码"监听
        showPwdIcon.setOnClickListener(v -> {
            // Each branch swaps the icon, the input type and the transformation method together,
            // so the shown state and the icon stay in step.
            if (pwdHidden) {
                showPwdIcon.setImageResource(ResourceLib.getDrawableId("fyos_pwd_show"));
                pwdHidden = false;
                // 把输入框替换成可见密码模式
                pwdInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                // 设置成显示密码文本
                pwdInput.setTransformationMethod(
                        HideReturnsTransformationMethod.getInstance());
            } else {
                showPwdIcon.setImageResource(ResourceLib.getDrawableId("fyos_pwd_hide"));
                pwdHidden = true;
                // 初始化成密码不可见模式
                pwdInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                pwdInput.setTransformationMethod(
                        PasswordTransformationMethod.getInstance());
            }
        });

        multiAccountIcon.setOnClickListener(v -> {
            // A second tap on the icon while the popup is open closes it instead of reopening it.
            if (userPopup.isShowing()) {
                userPopup.dismiss();
            } else {
                hideSoftInput();
                // The records are reloaded on every opening. With an empty list the popup is not
                // shown, and userInfoList stays empty.
                userInfoList = AccountUtil.getUserRecords();
                if (userInfoList.size() > 0) {
                    // The adapter is created and bound on the first opening with records; later
                    // openings hand it the reloaded list and ask it to refresh.
                    if (userAdapter == null) {
                        userAdapter = new UserAccountAdapter(activity);
                        userAdapter.popupWindow = userPopup;
                        userAdapter.setUsers(userInfoList);
                        userListView.setAdapter(userAdapter);
                    } else {
                        userAdapter.setUsers(userInfoList);
                        userAdapter.notifyDataSetChanged();
                    }

                    // Matches the popup width to the account row and anchors it just below that
                    // row.
                    userPopup.setWidth(accountLayout.getWidth());
                    userPopup.setFocusable(true);
                    userPopup.showAsDropDown(accountLayout);
                    userPopup.update();
                }
            }
        });

        // 是否选择 记住密码
        savePwdCheckBox.setChecked(
                ConfigManager.getInstance().isSavePwdChecked());
    }

    /**
     * With currUserInfo present, Back returns true and is consumed, so the screen can only be left
     * through its own buttons or a login; every other key keeps the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && currUserInfo != null) {
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
}
