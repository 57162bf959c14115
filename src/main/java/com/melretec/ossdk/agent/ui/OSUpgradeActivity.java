/*
 * Shows an account-upgrade notice in which part of the text is coloured according to the device
 * locale. The upgrade flag from ConfigManager decides how the screen can be left: "1" hides the
 * close icon and ignores back, "2" makes close end the SDK flow. The upgrade button, back, close
 * and onDestroy all lead to exitSdk, which reports a login success through ErrorLogger. The
 * finished flag stops onDestroy from reporting again after another path has already done so.
 */
package com.melretec.ossdk.agent.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.melretec.ossdk.agent.FoyoOSSDK;
import com.melretec.ossdk.agent.manager.ActivityStack;
import com.melretec.ossdk.agent.manager.ConfigManager;
import com.melretec.ossdk.agent.util.ErrorLogger;
import com.melretec.ossdk.agent.util.ResourceLib;
import com.melretec.ossdk.agent.widget.FyosFloatView;

/**
 * 账号升级Activity
 *
 */
public class OSUpgradeActivity extends UiState {

  private TextView contentView;

  /**
   * exitSdk sets this, so onDestroy reports only when the screen was closed without going through
   * another exit path.
   */
  private boolean finished = false;

  public static void start(Context context) {
    Intent intent = new Intent(context, OSUpgradeActivity.class);
    context.startActivity(intent);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(ResourceLib.getLayoutId("fyos_activity_upgrade"));

    contentView = (TextView) findViewById(ResourceLib.getViewID("tv_content"));
    contentView.setMovementMethod(ScrollingMovementMethod.getInstance());
    String content = ResourceLib.getStringFormResouse("fyos_tip_account_upgrade");
    Configuration configuration = getResources().getConfiguration();
    String country = configuration.locale.getCountry();//获取国家
    String language = configuration.locale.getLanguage();//获取语言
    // The span offsets are fixed character positions within each translation and must fit inside
    // that string, or setSpan throws. Languages other than zh, en and ko never call setText, so
    // the view keeps the text the layout gave it.
    switch (language) {
      case "zh":
        if (country.equals("TW")) {
          SpannableString spannableString = new SpannableString(content);
          // Traditional Chinese (TW) colours characters 55 to 68; every other zh country colours
          // 52 to 63, since the end index is exclusive.
          spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#ff9703")), 55, 69,
              Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
          contentView.setText(spannableString);
        } else {
          SpannableString spannableString = new SpannableString(content);
          spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#ff9703")), 52, 64,
              Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
          contentView.setText(spannableString);
        }
        break;
      case "en":
        SpannableString spannableString = new SpannableString(content);
        // English colours from index 13 to the end of the string.
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#ff9703")), 13, content.length()
            , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        contentView.setText(spannableString);
        break;
      case "ko":
        // Korean starts the colour just after the last comma: a comma at index 20 gives the span
        // 21 to 71. If there is no comma, lastIndexOf returns -1 and the span runs from 0 to 50.
        int lastCommaIndex = content.lastIndexOf(",");
        SpannableString string = new SpannableString(content);
        string.setSpan(new ForegroundColorSpan(Color.parseColor("#ff9703")), lastCommaIndex + 1, lastCommaIndex + 52
            , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        contentView.setText(string);
        break;
      default:
        break;
    }

    // There is never a back arrow on this screen; leaving it depends only on the flag checks
    // below.
    findViewById(ResourceLib.getViewID("iv_back")).setVisibility(View.INVISIBLE);
    // Flag "1" hides close, and onBackPressed ignores back for the same value, so the upgrade
    // button is the only way out. Any value other than "1" or "2" leaves the close icon visible
    // with no listener set here.
    if ("1".equals(ConfigManager.getInstance().getUpgradeFlag())) {
      findViewById(ResourceLib.getViewID("iv_close")).setVisibility(View.INVISIBLE);
    }
    else if ("2".equals(ConfigManager.getInstance().getUpgradeFlag())) {
      findViewById(ResourceLib.getViewID("iv_close")).setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          exitSdk();
          ActivityStack.finishAll();
        }
      });
    }
    // The button reports through exitSdk, locks the float view's menu when both the SDK instance
    // and its float view exist, and finishes only this activity.
    findViewById(ResourceLib.getViewID("btn_account_upgrade")).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        exitSdk();
        FoyoOSSDK instance = FoyoOSSDK.getInstance();
        if (instance != null) {
          // 当用户关闭升级窗后，将悬浮窗的UI锁定
          FyosFloatView floatView = instance.getFloatView();
          if (floatView != null) {
            floatView.lockMenu();
          }
        }
        finish();
      }
    });
  }

  final void exitSdk() {
    finished = true;
    ErrorLogger.notifyLoginSuccess();
  }

  @Override
  public void onBackPressed() {
    // 类型为"1"时不允许返回
    if (!"1".equals(ConfigManager.getInstance().getUpgradeFlag())) {
      // Reports before super finishes the activity, so the later onDestroy sees finished set and
      // does not report again.
      exitSdk();
      super.onBackPressed();
    }
  }

  @Override
  protected void onDestroy() {
    if (!finished) {
      exitSdk();
    }
    super.onDestroy();
  }

}
