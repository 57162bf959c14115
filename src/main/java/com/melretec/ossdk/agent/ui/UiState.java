/*
 * Base activity for the SDK's screens. Before the context attaches it swaps in one set to the
 * SDK's chosen locale. It adds itself to ActivityStack on create and removes itself on destroy. On
 * create it copies an Integer "loginType" extra into a static field shared by every instance, and
 * on attach it shrinks its window to a fixed dialog-like size that depends on orientation.
 * notifyLoginCancel reads that static to pick which SDK listener hears a cancel, and the remaining
 * helpers wrap keyboard hiding, toasts and string resource lookup by name.
 */
package com.melretec.ossdk.agent.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.melretec.ossdk.agent.FoyoOSSDK;
import com.melretec.ossdk.agent.listener.OSLoginListener;
import com.melretec.ossdk.agent.listener.OSSwitchAccountListener;
import com.melretec.ossdk.agent.manager.ActivityStack;
import com.melretec.ossdk.agent.util.CommonUtil;
import com.melretec.ossdk.agent.util.LanguageUtil;
import com.melretec.ossdk.agent.util.ResourceLib;
import com.melretec.ossdk.agent.util.ToastUtil;

import java.util.Stack;

public abstract class UiState extends FragmentActivity {

    protected Stack<View> viewStack = new Stack<>();

    protected Activity activity;

    /**
     * Static, so the most recent activity created with an Integer extra sets it for all. 0 routes
     * a cancel to the login listener and any other value routes it to the switch-account listener.
     */
    public static int loginType;

    @Override
    protected void attachBaseContext(Context newBase) {
        // 更新语言
        newBase = LanguageUtil.withLocale(newBase, LanguageUtil.getLocale());
        // The wrapped context must be the one handed to super, or resources would resolve in the
        // device language instead of the SDK-selected one.
        super.attachBaseContext(newBase);
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before any content view is set, so this stays right
        // after super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉标题
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN); //软键盘处理方案
        activity = this;
        //将activity加入到栈中
        ActivityStack.init();
        if (ActivityStack.stack == null) {
            ActivityStack.stack = new Stack<Activity>();
        }
        ActivityStack.stack.add(this);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Reading through get plus instanceof means a missing or non-Integer extra leaves
            // loginType unchanged instead of throwing.
            Object loginTypeExtra = bundle.get("loginType");
            if (loginTypeExtra instanceof Integer) {
                loginType = (int) loginTypeExtra;
            }
        }
    }

    protected static void notifyLoginCancel() {
        // A listener that was never registered is skipped, so the cancel is dropped silently.
        if (loginType == 0) {
            OSLoginListener loginListener = FoyoOSSDK.getInstance().getLoginListener();
            if (loginListener != null) {
                loginListener.osLoginCancel();
            }
        } else {
            OSSwitchAccountListener switchAccountListener
                    = FoyoOSSDK.getInstance().getSwitchAccountListener();
            if (switchAccountListener != null) {
                switchAccountListener.osLoginCancel();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityStack.init();
        ActivityStack.remove(this);
    }


    @Override
    public void onAttachedToWindow() {

        super.onAttachedToWindow();
        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        //设置窗口的大小及透明度
        WindowManager.LayoutParams params = this.getWindow().getAttributes();
        int widthPixels = dm.widthPixels;
        int heightPixels = dm.heightPixels;

        // Orientation comes from raw pixel sizes, and a square display counts as landscape. For
        // example, 1080x2340 is portrait, giving a 320x270 dp window, while 2340x1080 gives
        // 342x260 dp.
        boolean isPortrait = heightPixels > widthPixels;

        if (isPortrait){
            //竖屏
            params.width = CommonUtil.dip2px(this, 320);
            params.height = CommonUtil.dip2px(this, 270);
        }else {
            //横屏
            params.width = CommonUtil.dip2px(this, 342);
            params.height = CommonUtil.dip2px(this, 260);
        }
        params.alpha = 1.0f;
        // A dim amount of 0 leaves whatever is behind the window undarkened, and an alpha of 1
        // keeps the window fully opaque.
        params.dimAmount = 0.0f;
        //高版本不全面屏兼容
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // On API 28 and above the window may extend into a short-edge display cutout.
            params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        getWindow().setAttributes(params);
    }

    protected final void hideSoftInput() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // This uses the decor view's token, so it works whichever child holds focus, and it
            // does nothing if the input method service is unavailable.
            imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        }
    }

    protected static void showToastFromResource(String name) {
        // The name is a string resource name resolved at runtime. An unknown name yields id 0, and
        // getString then throws Resources.NotFoundException.
        ToastUtil.showCustomToast(ResourceLib.getStringFormResouse(name));
    }

    protected static void showToast(String content) {
        ToastUtil.showCustomToast(content);
    }

    protected static int getStringResId(String name) {
        return ResourceLib.getStringId(name);
    }
}
