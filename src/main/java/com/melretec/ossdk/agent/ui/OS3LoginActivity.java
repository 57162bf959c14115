/*
 * Builds the SDK's login-mode picker in code and routes each choice to its login path. onCreate
 * assembles a header with back and close icons, a column of social login buttons taken from
 * ConfigManager's loginConfig (or a default of Google, Facebook and guest), and a bottom row with
 * email and phone links that is shown only for foyoVip configs. Each click handler sets
 * Config.loginType. It then either starts a provider sign-in or server request on the SDK's host
 * activity and closes this screen, or opens the email or phone form on top of it. An
 * AccountMonitor listener is registered in onCreate and removed in onDestroy; it hides the back
 * icon once no quick-login records remain.
 */
package com.melretec.ossdk.agent.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.facebook.login.LoginManager;
import com.melretec.ossdk.agent.FoyoOSSDK;
import com.melretec.ossdk.agent.R;
import com.melretec.ossdk.agent.account.ApiUrls;
import com.melretec.ossdk.agent.account.BindAccountCallback;
import com.melretec.ossdk.agent.account.ServerApi;
import com.melretec.ossdk.agent.login.FacebookLoginPlugin;
import com.melretec.ossdk.agent.login.GooglePlugin;
import com.melretec.ossdk.agent.manager.ActivityStack;
import com.melretec.ossdk.agent.manager.ConfigManager;
import com.melretec.ossdk.agent.manager.GlobalBean;
import com.melretec.ossdk.agent.model.ThirdLoginInfo;
import com.melretec.ossdk.agent.monitor.AccountListener;
import com.melretec.ossdk.agent.monitor.AccountMonitor;
import com.melretec.ossdk.agent.util.AccountUtil;
import com.melretec.ossdk.agent.util.CommonUtil;
import com.melretec.ossdk.agent.util.Config;
import com.melretec.ossdk.agent.util.DeviceInfo;
import com.melretec.ossdk.agent.util.DialogUtil;
import com.melretec.ossdk.agent.util.LanguageUtil;
import com.melretec.ossdk.agent.util.Logger;
import com.melretec.ossdk.agent.util.ParamSigner;
import com.melretec.ossdk.agent.util.ResourceLib;
import com.melretec.ossdk.agent.widget.SocialLoginButton;
import com.yanzhenjie.nohttp.Priority;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.StringRequest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeMap;

public class OS3LoginActivity extends UiState {
    /**
     * Clickable bottom-row cell for email login; it is hidden together with the phone cell
     * whenever loginConfig is missing or not foyoVip.
     */
    private RelativeLayout emailLoginLayout;
    private ImageView closeButton;
    private RelativeLayout phoneLoginLayout;
    /**
     * Weighted spacer between the email and phone cells. It is shown and hidden together with the
     * phone cell, so with phone login off the email cell gets the full row width.
     */
    private View centerDivider;
    private RelativeLayout rootLayout;
    /**
     * Kept in a field so onDestroy can unregister the same instance from AccountMonitor.
     */
    private AccountListener loginStateListener;
    /**
     * These three flags record which provider buttons were actually created. onCreate attaches a
     * click listener only when a flag is set, because findViewById would return null for an id
     * that was never added.
     */
    private boolean googleLoginShown = false;
    private boolean facebookLoginShown = false;
    private boolean guestLoginShown = false;

    /**
     * Launch helper that supplies the "isVisible" extra, which onCreate reads to decide whether
     * the back icon shows, along with the "loginType" extra.
     */
    public static void start(Context context, int loginType, boolean visible) {
        Intent intent = new Intent(context, OS3LoginActivity.class);
        intent.putExtra("isVisible", visible);
        intent.putExtra("loginType", loginType);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The whole view tree is built programmatically. Each child gets an R.id so RelativeLayout
        // rules such as BELOW and ABOVE can refer to it, and so findViewById can find it after
        // setContentView.
        this.rootLayout = new RelativeLayout(this);
        RelativeLayout.LayoutParams rootLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        this.rootLayout.setLayoutParams(rootLayoutParams);
        this.rootLayout.setBackgroundResource(R.drawable.fyos_roundrect_bg);
        RelativeLayout headerLayout = new RelativeLayout(this);
        headerLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        headerLayout.setId(R.id.dyna_rela_title);
        // When Config.singleLoginMode is set, the header, the title and the grey divider are GONE.
        // onAttachedToWindow also shrinks the window to a compact size.
        if (Config.singleLoginMode) {
            headerLayout.setVisibility(View.GONE);
        } else {
            headerLayout.setVisibility(View.VISIBLE);
        }
        ImageView ivBack = new ImageView(this);
        RelativeLayout.LayoutParams ivBackLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        ivBackLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        ivBackLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        ivBack.setLayoutParams(ivBackLayoutParams);
        // The extra 40dp of right padding widens the back icon's tap area toward the center; the
        // close icon mirrors this on its left side.
        ivBack.setPadding(CommonUtil.dip2px(this, 10.0f), CommonUtil.dip2px(this, 10.0f), CommonUtil.dip2px(this, 40.0f), CommonUtil.dip2px(this, 5.0f));
        ivBack.setImageResource(R.drawable.fyos_back);
        ivBack.setId(R.id.dyna_iv_back);
        // Starts GONE, but after setContentView it is always switched to VISIBLE or INVISIBLE
        // according to the "isVisible" extra.
        ivBack.setVisibility(View.GONE);
        this.closeButton = new ImageView(this);
        RelativeLayout.LayoutParams ivCloseLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        ivCloseLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        ivCloseLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        this.closeButton.setLayoutParams(ivCloseLayoutParams);
        this.closeButton.setPadding(CommonUtil.dip2px(this, 40.0f), CommonUtil.dip2px(this, 10.0f), CommonUtil.dip2px(this, 10.0f), CommonUtil.dip2px(this, 5.0f));
        this.closeButton.setImageResource(R.drawable.fyos_close);
        this.closeButton.setId(R.id.dyna_iv_close);
        headerLayout.addView(ivBack);
        headerLayout.addView(this.closeButton);
        TextView headerText = new TextView(this);
        RelativeLayout.LayoutParams headerTextLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        headerTextLayoutParams.addRule(RelativeLayout.BELOW, headerLayout.getId());
        headerText.setLayoutParams(headerTextLayoutParams);
        headerText.setGravity(Gravity.CENTER);
        headerText.setText(R.string.fyos_select_login_mode);
        headerText.setTextColor(Color.WHITE);
        headerText.setTextSize(14.0f);
        headerText.setId(R.id.dyna_tv_title);
        if (Config.singleLoginMode) {
            headerText.setVisibility(View.GONE);
        } else {
            headerText.setVisibility(View.VISIBLE);
        }
        // Vertical column centered in the root, 30dp in from each side, holding one
        // SocialLoginButton per login entry.
        LinearLayout centerLayout = new LinearLayout(this);
        RelativeLayout.LayoutParams centerLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        centerLayout.setLayoutParams(centerLayoutParams);
        centerLayout.setOrientation(LinearLayout.VERTICAL);
        centerLayoutParams.leftMargin = CommonUtil.dip2px(this, 30.0f);
        centerLayoutParams.rightMargin = CommonUtil.dip2px(this, 30.0f);
        centerLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        centerLayout.setId(R.id.dyna_lin_thirdlogin);
        // With no configured third-party logins, or no config yet, the screen falls back to Google,
        // Facebook and guest in that order, and all three click handlers are wired.
        GlobalBean loginConfig = ConfigManager.getInstance().loginConfig;
        List<ThirdLoginInfo> thirdLogins = loginConfig == null ? null : loginConfig.thirdLoginInfoList;
        if (thirdLogins == null || thirdLogins.size() == 0) {
            this.guestLoginShown = true;
            this.facebookLoginShown = true;
            this.googleLoginShown = true;
            thirdLogins = new ArrayList<>();
            ThirdLoginInfo googleInfo = new ThirdLoginInfo();
            googleInfo.loginName = ResourceLib.getStringFormResouse("fyos_google");
            googleInfo.drawableTopName = "fyos_google_left";
            ThirdLoginInfo facebookInfo = new ThirdLoginInfo();
            facebookInfo.loginName = ResourceLib.getStringFormResouse("fyos_facebook");
            facebookInfo.drawableTopName = "fyos_facebook_left";
            ThirdLoginInfo guestInfo = new ThirdLoginInfo();
            guestInfo.loginName = ResourceLib.getStringFormResouse("fyos_guest");
            guestInfo.drawableTopName = "fyos_guest_left";
            thirdLogins.add(googleInfo);
            thirdLogins.add(facebookInfo);
            thirdLogins.add(guestInfo);
        }
        int size = thirdLogins.size();
        // Each button is 40dp tall, or 60dp when it is the only one. For example, a config with
        // just a Google entry yields a single 60dp button, while the three-entry default yields
        // three 40dp buttons, each followed by an 8dp bottom margin.
        int height = CommonUtil.dip2px(this, 40.0f);
        if (size == 1) {
            height = CommonUtil.dip2px(this, 60.0f);
        }
        Logger.logDebug("thirdLogin size = " + size);
        for (int i = 0; i < thirdLogins.size(); i++) {
            ThirdLoginInfo item = thirdLogins.get(i);
            String name = item.loginName;
            String icon = item.drawableTopName;
            SocialLoginButton loginButton = new SocialLoginButton(this, name, icon);
            LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
            buttonLayoutParams.bottomMargin = CommonUtil.dip2px(this, 8.0f);
            loginButton.setLayoutParams(buttonLayoutParams);
            // A button's role comes only from its icon name: a name containing "google" gets the
            // Google id, one containing "facebook" gets the Facebook id, and anything else gets
            // the guest id. If two entries map to the same role, both buttons share one id, and
            // the findViewById calls below wire only the first of them found in the tree.
            if (item.drawableTopName.contains("google")) {
                loginButton.setId(R.id.dyna_tv_google_login);
                this.googleLoginShown = true;
            } else if (item.drawableTopName.contains("facebook")) {
                loginButton.setId(R.id.dyna_tv_facebook_login);
                this.facebookLoginShown = true;
            } else {
                loginButton.setId(R.id.dyna_tv_guest_login);
                this.guestLoginShown = true;
            }
            centerLayout.addView(loginButton);
        }
        // Bottom row pinned 20dp above the root's bottom edge. Its email cell, spacer and phone
        // cell each have zero width and weight 1, so when all three are visible each takes a third
        // of the row.
        LinearLayout bottomLayout = new LinearLayout(this);
        RelativeLayout.LayoutParams bottomLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        bottomLayout.setLayoutParams(bottomLayoutParams);
        bottomLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        bottomLayoutParams.leftMargin = CommonUtil.dip2px(this, 30.0f);
        bottomLayoutParams.rightMargin = CommonUtil.dip2px(this, 30.0f);
        bottomLayoutParams.bottomMargin = CommonUtil.dip2px(this, 20.0f);
        bottomLayout.setId(R.id.dyna_lin_bottom_container);
        bottomLayout.setGravity(Gravity.CENTER);
        bottomLayout.setOrientation(LinearLayout.HORIZONTAL);
        this.emailLoginLayout = new RelativeLayout(this);
        LinearLayout.LayoutParams emailLayoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
        this.emailLoginLayout.setLayoutParams(emailLayoutParams);
        this.emailLoginLayout.setId(R.id.dyna_rl_email_login);
        this.emailLoginLayout.setPadding(0, CommonUtil.dip2px(this, 10.0f), 0, CommonUtil.dip2px(this, 10.0f));
        TextView emailLoginText = new TextView(this);
        RelativeLayout.LayoutParams emailTextLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        emailTextLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        emailLoginText.setLayoutParams(emailTextLayoutParams);
        emailLoginText.setText(R.string.fyos_email_login);
        emailLoginText.setTextColor(Color.WHITE);
        emailLoginText.setTextSize(12.0f);
        emailLoginText.setId(R.id.dyna_tv_email_login);
        // Half-dp underline that spans exactly the link text, via ALIGN_START and ALIGN_END on the
        // text's id.
        View emailUnderline = new View(this);
        RelativeLayout.LayoutParams underlineLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, CommonUtil.dip2px(this, 0.5f));
        underlineLayoutParams.addRule(RelativeLayout.BELOW, emailLoginText.getId());
        underlineLayoutParams.addRule(RelativeLayout.ALIGN_START, emailLoginText.getId());
        underlineLayoutParams.addRule(RelativeLayout.ALIGN_END, emailLoginText.getId());
        emailUnderline.setLayoutParams(underlineLayoutParams);
        emailUnderline.setBackgroundColor(Color.parseColor("#d1d1d1"));
        this.emailLoginLayout.addView(emailLoginText);
        this.emailLoginLayout.addView(emailUnderline);
        this.centerDivider = new View(this);
        LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(0, CommonUtil.dip2px(this, 1.0f), 1.0f);
        this.centerDivider.setLayoutParams(dividerParams);
        this.centerDivider.setId(R.id.dyna_center_occupied);
        this.phoneLoginLayout = new RelativeLayout(this);
        LinearLayout.LayoutParams phoneLayoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
        this.phoneLoginLayout.setLayoutParams(phoneLayoutParams);
        this.phoneLoginLayout.setId(R.id.dyna_rl_phone_login);
        this.phoneLoginLayout.setPadding(0, CommonUtil.dip2px(this, 10.0f), 0, CommonUtil.dip2px(this, 10.0f));
        TextView phoneLoginText = new TextView(this);
        RelativeLayout.LayoutParams phoneTextLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        phoneTextLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        phoneLoginText.setLayoutParams(phoneTextLayoutParams);
        phoneLoginText.setText(R.string.fyos_phone_num_login);
        phoneLoginText.setTextColor(Color.WHITE);
        phoneLoginText.setTextSize(12.0f);
        phoneLoginText.setId(R.id.dyna_tv_phone_login);
        View phoneUnderline = new View(this);
        RelativeLayout.LayoutParams phoneUnderlineLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, CommonUtil.dip2px(this, 0.5f));
        phoneUnderlineLayoutParams.addRule(RelativeLayout.BELOW, phoneLoginText.getId());
        phoneUnderlineLayoutParams.addRule(RelativeLayout.ALIGN_START, phoneLoginText.getId());
        phoneUnderlineLayoutParams.addRule(RelativeLayout.ALIGN_END, phoneLoginText.getId());
        phoneUnderline.setLayoutParams(phoneUnderlineLayoutParams);
        phoneUnderline.setBackgroundColor(Color.parseColor("#d1d1d1"));
        this.phoneLoginLayout.addView(phoneLoginText);
        this.phoneLoginLayout.addView(phoneUnderline);
        bottomLayout.addView(this.emailLoginLayout);
        bottomLayout.addView(this.centerDivider);
        bottomLayout.addView(this.phoneLoginLayout);
        // Grey rule drawn just above the bottom row. Unlike the bottom-row cells, it depends on
        // singleLoginMode alone and not on the foyoVip check.
        View horizontalDivider = new View(this);
        RelativeLayout.LayoutParams dividerLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, CommonUtil.dip2px(this, 0.5f));
        dividerLayoutParams.addRule(RelativeLayout.ABOVE, bottomLayout.getId());
        dividerLayoutParams.leftMargin = CommonUtil.dip2px(this, 30.0f);
        dividerLayoutParams.rightMargin = CommonUtil.dip2px(this, 30.0f);
        dividerLayoutParams.bottomMargin = CommonUtil.dip2px(this, 5.0f);
        horizontalDivider.setLayoutParams(dividerLayoutParams);
        horizontalDivider.setBackgroundColor(Color.parseColor("#787878"));
        if (Config.singleLoginMode) {
            horizontalDivider.setVisibility(View.GONE);
        } else {
            horizontalDivider.setVisibility(View.VISIBLE);
        }
        this.rootLayout.addView(headerLayout);
        this.rootLayout.addView(headerText);
        this.rootLayout.addView(centerLayout);
        this.rootLayout.addView(bottomLayout);
        this.rootLayout.addView(horizontalDivider);
        // The findViewById calls below only work from this point, once the built tree is the
        // content view.
        setContentView(this.rootLayout);
        final ImageView backButton = (ImageView) findViewById(R.id.dyna_iv_back);
        // INVISIBLE hides the icon but keeps its padded space in the header, whereas GONE would
        // drop that space.
        if (((Boolean) getIntent().getExtras().get("isVisible")).booleanValue()) {
            backButton.setVisibility(View.VISIBLE);
        } else {
            backButton.setVisibility(View.INVISIBLE);
        }
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                OS3LoginActivity.this.onBackClicked(view);
            }
        });
        findViewById(R.id.dyna_iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                OS3LoginActivity.this.onCloseClicked(view);
            }
        });
        if (this.googleLoginShown) {
            findViewById(R.id.dyna_tv_google_login).setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    OS3LoginActivity.this.onGoogleLoginClicked(view);
                }
            });
        }
        if (this.facebookLoginShown) {
            findViewById(R.id.dyna_tv_facebook_login).setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    OS3LoginActivity.this.onFacebookLoginClicked(view);
                }
            });
        }
        if (this.guestLoginShown) {
            findViewById(R.id.dyna_tv_guest_login).setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    OS3LoginActivity.this.onGuestLoginClicked(view);
                }
            });
        }
        this.emailLoginLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                OS3LoginActivity.this.onEmailLoginClicked(view);
            }
        });
        this.phoneLoginLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                OS3LoginActivity.this.onPhoneLoginClicked(view);
            }
        });
        // The listener captures the final backButton, so account changes after onCreate can still
        // hide it. This registration is paired with the removal in onDestroy.
        this.loginStateListener = new AccountListener() {
            @Override
            public final void onAccountChanged() {
                OS3LoginActivity.this.onQuickRecordsChanged(backButton);
            }
        };
        AccountMonitor.addListener(this.loginStateListener);
        ConfigManager configManager = ConfigManager.getInstance();
        // A null loginConfig counts as not foyoVip, which hides the whole email and phone row.
        boolean foyoVip = configManager.loginConfig != null && configManager.loginConfig.foyoVip;
        if (!foyoVip) {
            this.centerDivider.setVisibility(View.GONE);
            this.phoneLoginLayout.setVisibility(View.GONE);
            this.emailLoginLayout.setVisibility(View.GONE);
        } else {
            // Within foyoVip, phone login also needs its own flag from ConfigManager, while email
            // login is always shown.
            if (ConfigManager.getInstance().isPhoneLoginEnabled()) {
                this.centerDivider.setVisibility(View.VISIBLE);
                this.phoneLoginLayout.setVisibility(View.VISIBLE);
            } else {
                this.centerDivider.setVisibility(View.GONE);
                this.phoneLoginLayout.setVisibility(View.GONE);
            }
            this.emailLoginLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Both back paths, this icon and the system back key, report a cancel and then close only this
     * screen. Other SDK screens tracked in ActivityStack stay open.
     */
    private void onBackClicked(View view) {
        notifyLoginCancel();
        finish();
    }

    /**
     * Close also reports a cancel, but it finishes every activity tracked by ActivityStack, which
     * ends the whole login flow.
     */
    private void onCloseClicked(View view) {
        notifyLoginCancel();
        ActivityStack.finishAll();
    }

    /**
     * Records 50 in Config.loginType, starts the Google sign-in through the plugin singleton, then
     * closes both the quick-login screen and this one without waiting for a result.
     */
    private void onGoogleLoginClicked(View view) {
        Config.loginType = 50;
        GooglePlugin.GooglePluginHolder.instance.signIn();
        ActivityStack.finishActivity(OSQuickLoginActivity.class);
        ActivityStack.finishActivity(OS3LoginActivity.class);
    }

    /**
     * plugin.activity is set to the SDK's host activity and the login is started from it, because
     * this activity is finished right after the call. The default audience and login behavior are
     * read and set back unchanged, and only the "public_profile" read permission is requested.
     */
    private void onFacebookLoginClicked(View view) {
        Config.loginType = 51;
        FacebookLoginPlugin plugin = FacebookLoginPlugin.SingletonHolder.instance;
        plugin.activity = FoyoOSSDK.getInstance().getActivity();
        LoginManager loginManager = LoginManager.getInstance();
        loginManager.setDefaultAudience(loginManager.getDefaultAudience());
        loginManager.setLoginBehavior(loginManager.getLoginBehavior());
        loginManager.logInWithReadPermissions(plugin.activity, Arrays.asList("public_profile"));
        ActivityStack.finishActivity(OSQuickLoginActivity.class);
        ActivityStack.finishActivity(OS3LoginActivity.class);
    }

    /**
     * Guest login posts a signed quick-login request keyed by the device id and leaves the reply
     * to BindAccountCallback. Like the social paths, it closes the quick-login screen and this one
     * at once instead of waiting for the response.
     */
    private void onGuestLoginClicked(View view) {
        Config.loginType = 52;
        Activity hostActivity = FoyoOSSDK.getInstance().getActivity();
        String puid = DeviceInfo.getDeviceId();
        ServerApi serverApi = ServerApi.getInstance();
        // Seconds since the epoch, as a string. For example, 12345678 ms becomes "12345" after the
        // integer division by 1000.
        String timestamp = "" + System.currentTimeMillis() / 1000L;
        Request<String> request = new StringRequest(serverApi.transformUrl(ApiUrls.UrlPaths.getQuickLoginUrl()), RequestMethod.POST);
        request.setPriority(Priority.HIGHEST);
        // TreeMap keeps its keys sorted, so ParamSigner.sign always receives them in the order
        // language, puid, tm, ver. The resulting "sign" field is added to the request, followed by
        // the map's own entries.
        TreeMap map = new TreeMap<>();
        map.put("puid", puid);
        map.put("tm", timestamp);
        map.put("language", LanguageUtil.getLanguageCode());
        map.put("ver", "v1");
        request.add("sign", ParamSigner.sign(map, "YOUR_SIGN_KEY"));
        request.add(map);
        // The loading dialog is attached to the host activity because this activity is finished
        // below. BindAccountCallback receives the dialog.
        Dialog dialog = DialogUtil.createLoadingDialog(hostActivity,
                hostActivity.getString(ResourceLib.getStringId("fyos_login")));
        serverApi.addRequest(16, request, new BindAccountCallback(serverApi, dialog, hostActivity));
        ActivityStack.finishActivity(OSQuickLoginActivity.class);
        ActivityStack.finishActivity(OS3LoginActivity.class);
    }

    /**
     * Email and phone login both record 49 in Config.loginType and pass the inherited loginType to
     * their form; fromType is 1 for email and 0 for phone. Unlike the other choices, this screen
     * is not finished here, so backing out of the form returns to it.
     */
    private void onEmailLoginClicked(View view) {
        Config.loginType = 49;
        Intent intent = new Intent(this, OSEmailLoginActivity.class);
        intent.putExtra("loginType", loginType);
        intent.putExtra("fromType", 1);
        startActivity(intent);
    }

    private void onPhoneLoginClicked(View view) {
        Config.loginType = 49;
        Intent intent = new Intent(this, OSPhoneLoginActivity.class);
        intent.putExtra("loginType", loginType);
        intent.putExtra("fromType", 0);
        startActivity(intent);
    }

    /**
     * This only hides the icon and never reshows it: once the quick-record list is empty, the back
     * icon stays GONE for the rest of this activity's life.
     */
    private void onQuickRecordsChanged(ImageView imageView) {
        if (AccountUtil.getQuickRecords().isEmpty()) {
            imageView.setVisibility(View.GONE);
        }
    }

    /**
     * In single-login mode the window becomes a small fixed-size panel. It is 320dp wide in
     * portrait and 342dp in landscape, always 200dp tall, fully opaque and with no dimming behind
     * it.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (Config.singleLoginMode) {
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            WindowManager.LayoutParams windowAttributes = getWindow().getAttributes();
            int width = dm.widthPixels;
            int height = dm.heightPixels;
            // Orientation is taken from the raw display size. For example, a 1080x2340 display
            // counts as portrait and gets a 320dp width, while a 2340x1080 one gets 342dp.
            if (height > width) {
                windowAttributes.width = CommonUtil.dip2px(this, 320.0f);
            } else {
                windowAttributes.width = CommonUtil.dip2px(this, 342.0f);
            }
            windowAttributes.height = CommonUtil.dip2px(this, 200.0f);
            windowAttributes.alpha = 1.0f;
            windowAttributes.dimAmount = 0.0f;
            // layoutInDisplayCutoutMode exists only from API 28 (P). On those versions it lets the
            // window extend into a short-edge display cutout.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                windowAttributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            }
            getWindow().setAttributes(windowAttributes);
        }
    }

    /**
     * Every result is forwarded to FoyoOSSDK before the default handling, so the SDK's login
     * plugins can see results that arrive at this activity.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        FoyoOSSDK.getInstance().onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes this activity first, and the cancel notice is sent
        // afterwards. The outcome is the same as with the back icon.
        super.onBackPressed();
        notifyLoginCancel();
    }

    @Override
    protected void onDestroy() {
        // Unregistering stops AccountMonitor from holding this finished activity or touching its
        // back icon. The null check covers an onCreate that stopped before registering.
        super.onDestroy();
        if (this.loginStateListener != null) {
            AccountMonitor.removeListener(this.loginStateListener);
        }
    }
}
