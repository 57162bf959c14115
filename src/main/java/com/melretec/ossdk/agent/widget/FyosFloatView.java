/*
 * Shows a floating icon in its own application-type window above the activity and handles all of
 * its gestures in one touch listener. Dragging moves the window through layoutParams and shows a
 * bottom dialog with a close target. Releasing over that target hides the icon and sets
 * Config.floatClosedByUser; otherwise the icon snaps to the nearer side edge, and a tap opens a
 * WebDialog menu. scheduleAutoDock then waits three seconds and runs HalfRunnable on the
 * main-thread handler, which scrolls the icon's content partly out of its window, dims it and sets
 * docked.
 */
package com.melretec.ossdk.agent.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melretec.ossdk.agent.FoyoOSSDK;
import com.melretec.ossdk.agent.account.ApiUrls;
import com.melretec.ossdk.agent.manager.ConfigManager;
import com.melretec.ossdk.agent.model.UserInfo;
import com.melretec.ossdk.agent.ui.OSApplication;
import com.melretec.ossdk.agent.util.AccountUtil;
import com.melretec.ossdk.agent.util.CommonUtil;
import com.melretec.ossdk.agent.util.Config;
import com.melretec.ossdk.agent.util.DeviceInfo;
import com.melretec.ossdk.agent.util.ResourceLib;

public final class FyosFloatView {

    // True while the icon is shown; hideFloat clears it.
    public boolean shown;
    public Activity activity;
    ImageView iconView;
    public View floatView;
    public WindowManager windowManager;
    public WindowManager.LayoutParams layoutParams;
    public WebDialog floatMenu;
    Dialog closeBarDialog;
    public Handler handler;
    public Runnable hideRunnable;
    TextView closeText;
    /**
     * Center of the close target, in the same coordinates as windowX and windowY. A value of 0
     * means not yet measured, and the touch handler then falls back to half the screen width and
     * 60.
     */
    int closeCenterX = 0;
    int closeCenterY = 0;
    int screenHeight;
    int screenWidth;
    int statusBarHeight;
    /**
     * Last window position set while dragging. The close-target hit test and the edge snap read
     * these values, not the finger position.
     */
    float windowX = 0;
    float windowY = 0;
    /**
     * Set when the dock animation ends and cleared by scheduleAutoDock. A tap on a docked icon
     * only restores it: ACTION_DOWN scrolls it back, and ACTION_UP takes the snap path and
     * reschedules docking, so the next tap opens the menu.
     */
    boolean docked = false;
    /**
     * Distance the icon is pulled back when docked; HalfRunnable gets half of it as its end
     * offset.
     */
    private int dockHeight;
    private int closeWidth;


    public FyosFloatView(Activity activity) {
        this.activity = activity;

        closeWidth = CommonUtil.dip2px(activity, 60);
        // 停靠时图标收回的距离
        dockHeight = CommonUtil.dip2px(activity, 35);

        // Uses the main looper so the delayed dock steps run on the UI thread, where they can
        // touch views and the window manager.
        handler = new Handler(Looper.getMainLooper());

        //赋值
        windowManager = (WindowManager) this.activity.getSystemService(Context.WINDOW_SERVICE);
        //LayoutParams是与Widow Manager沟通的权杖。它描述了子窗口的显示相关操作。
        layoutParams = new WindowManager.LayoutParams();
        //将该窗口描述为一种应用程序窗口，也就是说，需要认定TYPE_APPLICATION的范围。
        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION; // 设置window type
        layoutParams.format = PixelFormat.RGBA_8888; // 设置图片格式，效果为背景透明
        // 不抢占焦点并全屏显示
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_FULLSCREEN;
        // 该Gravity的常量值标识着一个窗口在不大于容器的情况下在容器内哦的位置。
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);

        //设置悬浮窗口长宽数据
        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.y = 0;

        floatView = LayoutInflater.from(this.activity).inflate(ResourceLib.getLayoutId("fyos_view_float"), null);
        // When the config disables it, the view is still added to the window, only as GONE.
        floatView.setVisibility(ConfigManager.getInstance().isFloatViewEnabled() ? View.VISIBLE : View.GONE);
        // 悬停球
        iconView = (ImageView) floatView.findViewById(ResourceLib.getViewID("iv_float"));
        // 悬停球资源设置
        iconView.setImageResource(ResourceLib.getDrawableId("fyos_float"));
        iconView.setScaleType(ImageView.ScaleType.FIT_XY);
        iconView.setAdjustViewBounds(true);

        // closeText and closeBarDialog are assigned later in this constructor. The handler relies on
        // them being set before any touch arrives.
        iconView.setOnTouchListener(new View.OnTouchListener() {
            private float downX;
            private float downY;
            private float rawX;
            private float rawY;
            // True from ACTION_DOWN until the finger moves past the drag threshold; on release it
            // marks a tap.
            private boolean pressed = false;

            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                rawX = event.getRawX();
                rawY = event.getRawY();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        pressed = true;
                        downX = event.getX();
                        downY = event.getY();
                        iconView.setAlpha(255.0F);//触碰时透明度为1
                        // Undoes any dock offset so the whole icon shows while it is touched, and
                        // cancels the pending dock below.
                        iconView.scrollTo(0, 0);
                        if (hideRunnable != null) {
                            handler.removeCallbacks(hideRunnable);
                        }
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        float xMove = Math.abs(event.getX() - downX);
                        float yMove = Math.abs(event.getY() - downY);
                        // A move of more than 20 px along either axis is a drag, not a tap.
                        if (xMove > 20 || yMove > 20) {
                            pressed = false;
                            // downX and downY are the grab point inside the view, so subtracting
                            // them keeps that point under the finger. For example, grabbing 30 px
                            // into the icon at raw x 500 puts the window at x 470.
                            float xSuspension = rawX - downX;
                            float ySuspension = rawY - downY;
                            layoutParams.x = (int) xSuspension;
                            layoutParams.y = (int) ySuspension;
                            // 刷新
                            windowManager.updateViewLayout(floatView, layoutParams);
                            // The close-target hit test below uses the window position.
                            windowX = xSuspension;
                            windowY = ySuspension;
                        } else {
                            // Small moves return before the close-bar logic, and pressed stays
                            // true, so the gesture can still end as a tap.
                            return true;
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        if (pressed && !docked) {
                            showFloatMenu();
                            break;
                        }
                        // 松手后贴靠到较近的屏幕边缘
                        float halfWidth = screenWidth / 2;
                        if (windowX <= halfWidth && windowY > 0.0f && windowY < screenHeight - statusBarHeight - 30) {
                            layoutParams.x = 0;
                        }
                        if (windowX > halfWidth && windowY > 0.0f && windowY < screenHeight - statusBarHeight - 30) {
                            layoutParams.x = screenWidth;
                        }
                        windowManager.updateViewLayout(floatView, layoutParams);
                        scheduleAutoDock();
                        break;
                    default:
                        return true;
                }
                // Reached by a drag move and by every release, tap included. The box below is
                // rebuilt from closeText's current size each time.
                int action = event.getAction();
                if (closeCenterX == 0) {
                    closeCenterX = screenWidth / 2;
                }
                if (closeCenterY == 0) {
                    closeCenterY = 60;
                }
                // E.g. a center x of 540 and a 200 px wide label give a hit range of 440 to 640.
                int startX = closeCenterX - closeText.getWidth() / 2;
                int endX = closeCenterX + closeText.getWidth() / 2;
                int startY = closeCenterY - closeText.getHeight() / 2;
                int endY = closeCenterY + closeText.getHeight() / 2;

                if (action == MotionEvent.ACTION_MOVE) {
                    if (closeBarDialog != null && !closeBarDialog.isShowing()) {
                        closeBarDialog.show();
                        final int displayHeight = CommonUtil.getScreenSize()[1];
                        // Deferred with post so closeText has been laid out in the newly shown
                        // dialog before its location and width are read. The result only affects
                        // later hit tests.
                        closeText.post(new Runnable() {
                            @Override
                            public void run() {
                                int[] location = new int[2];
                                closeText.getLocationInWindow(location);
                                closeCenterX = location[0] + closeText.getWidth() / 2;
                                int bottom = CommonUtil.dip2px(OSApplication.sContext, 158);
                                closeCenterY = Math.abs(location[1] + bottom / 2 - displayHeight);
                            }
                        });
                    }
                    // Tests the window's top-left corner, not the finger, against the box, and
                    // swaps the icon and text color to show whether a drop here would close it.
                    if (windowX > startX && windowX < endX && windowY > startY && windowY < endY) {
                        Drawable drawable = OSApplication.sContext.getResources().getDrawable(ResourceLib.getDrawableId("fyos_float_close_focus"));
                        // 这一步必须要做,否则不会显示.
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        closeText.setCompoundDrawables(null, drawable, null, null);
                        closeText.setCompoundDrawablePadding(CommonUtil.dip2px(OSApplication.sContext, 10));
                        closeText.setTextColor(Color.parseColor("#ff7635"));
                    } else {
                        Drawable drawable = OSApplication.sContext.getResources().getDrawable(ResourceLib.getDrawableId("fyos_float_close_nomal"));
                        // 这一步必须要做,否则不会显示.
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        closeText.setCompoundDrawables(null, drawable, null, null);
                        closeText.setCompoundDrawablePadding(CommonUtil.dip2px(OSApplication.sContext, 10));
                        closeText.setTextColor(Color.parseColor("#ffffff"));
                    }

                } else if (action == MotionEvent.ACTION_UP) {
                    if (closeBarDialog != null && closeBarDialog.isShowing()) {
                        closeBarDialog.dismiss();
                    }

                    // Dropping inside the box cancels the pending dock and hides the icon; the
                    // flag records that the user closed it.
                    if (windowX > startX && windowX < endX && windowY > startY && windowY < endY) {
                        handler.removeCallbacks(hideRunnable);
                        hideFloat();
                        Config.floatClosedByUser = true;
                        shown = false;
                    }
                }
                return true;
            }
        });

        windowManager.addView(floatView, layoutParams);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            this.activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        screenWidth = DeviceInfo.getDisplayMetrics().widthPixels;
        screenHeight = DeviceInfo.getDisplayMetrics().heightPixels;

        Resources resources = OSApplication.sContext.getResources();
        int defaultHeight = (int) Math.ceil(20 * resources.getDisplayMetrics().density);
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        // Uses the system status_bar_height dimension, or 20 dp rounded up when it is missing,
        // e.g. density 2.75 gives 55 px.
        statusBarHeight = resourceId > 0 ? resources.getDimensionPixelSize(resourceId) : defaultHeight;

        int height = CommonUtil.dip2px(OSApplication.sContext, 158);

        View popBottom = LayoutInflater.from(this.activity).inflate(ResourceLib.getLayoutId("fyos_pop_bottom"), null);
        closeText = (TextView) popBottom.findViewById(ResourceLib.getViewID("tv_close_float"));

        closeBarDialog = new Dialog(this.activity, ResourceLib.getStyleId("FyosDialogStyle"));
        LinearLayout.LayoutParams dialogLayoutParams = new LinearLayout.LayoutParams(screenWidth, height);
        closeBarDialog.setContentView(popBottom, dialogLayoutParams);
        closeBarDialog.setCancelable(true);
        closeBarDialog.setCanceledOnTouchOutside(true);
        Window window = closeBarDialog.getWindow();
        WindowManager.LayoutParams windowParams = window.getAttributes();
        windowParams.format = PixelFormat.RGBA_8888;
        windowParams.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN; //设置全屏
        window.setGravity(Gravity.BOTTOM);
        window.setAttributes(windowParams);

        if (floatMenu == null) {
            floatMenu = new WebDialog(this.activity, ResourceLib.getStyleId("@android:style/Theme.Translucent"));
        }
    }

    /**
     * needsUpgradeScript is set after the show call, so it stays set even when showFloatMenu
     * returns early because there is no user.
     */
    public final void lockMenu() {
        showFloatMenu();
        floatMenu.needsUpgradeScript = true;
    }

    final void showFloatMenu() {
        if (floatMenu == null) {
            Log.e("OSSDK", "showFloatMenu mFloatMenu is null !");
            return;
        }

        // Restarts the dock countdown before the user check, so the countdown runs even when no
        // menu opens.
        scheduleAutoDock();

        UserInfo userInfo = AccountUtil.getCurrentUser();
        if (userInfo == null) {
            return;
        }
        floatMenu.url = ApiUrls.UrlPaths.getFloatingUrl();
        floatMenu.show();
        FoyoOSSDK.getInstance().onResume(activity);
    }

    /**
     * Hides by visibility only; the view stays attached to the window manager.
     */
    public final void hideFloat() {
        shown = false;
        floatView.setVisibility(View.GONE);
    }

    public final void scheduleAutoDock() {
        if (hideRunnable != null) {
            handler.removeCallbacks(hideRunnable);
        }
        // A fresh runnable is made each time, since HalfRunnable keeps its own start time and
        // position. Docking runs from offset 0 to half of dockHeight over 150 ms, starting 3 s
        // from now.
        hideRunnable = new HalfRunnable(0, dockHeight / 2, 150);
        docked = false;
        handler.postDelayed(hideRunnable, 3000);
    }

    /**
     * Steps a decelerating scroll of the icon from startY to endY over duration milliseconds,
     * re-posting itself every 8 ms until the end offset is reached, then dims the icon and sets
     * docked. Only an icon snapped to x 0 or x screenWidth is scrolled sideways; any other
     * position docks on the first timed step.
     */
    @SuppressLint("NewApi")
    class HalfRunnable implements Runnable {

        private int startY;
        private int endY;
        private long duration;
        private long startTime;
        private int distance;
        private int currentY;
        private Interpolator interpolator = new DecelerateInterpolator();

        public HalfRunnable(int startY, int endY, long duration) {
            this.duration = duration;
            this.startY = startY;
            this.endY = endY;
            this.startTime = -1;
            // Negative in the usual case: with endY 35, distance is -35 and currentY rises from 0
            // to 35.
            this.distance = startY - endY;
            this.currentY = -1;
        }

        @Override
        @SuppressLint({"NewApi", "Range"})
        public void run() {
            // A zero or negative duration jumps to the end without dimming the icon or setting
            // docked.
            if (duration <= 0) {
                iconView.scrollTo(0, endY);
                return;
            }
            // The first step only records the start time and moves nothing; currentY is still -1,
            // so it re-posts.
            if (startTime == -1) {
                startTime = System.currentTimeMillis();
            } else {
                // Elapsed time in thousandths of duration, clamped to 0..1000. For example, 75 ms
                // of 150 gives 500; the decelerate curve maps 0.5 to 0.75, so offset is round(-35
                // × 0.75) = -26 and currentY is 26.
                long normalizedTime = Math.max(Math.min((System.currentTimeMillis() - startTime) * 1000 / duration, 1000), 0);
                int offset = Math.round(distance * interpolator.getInterpolation(normalizedTime / 1000f));
                currentY = startY - offset;
                // Above the top, or below the bottom band, an icon not at a side edge is pulled
                // vertically by seven times the offset. This happens on one step only, since the
                // else below then ends the animation.
                if (layoutParams.y < 0 && layoutParams.x != 0 && layoutParams.x != screenWidth) {
                    iconView.scrollTo(0, currentY * 7);//这个建议 不要修改，乘数越大y轴扯动越大
                }
                if (layoutParams.y > screenHeight - statusBarHeight - 30 && layoutParams.x != 0 && layoutParams.x != screenWidth) {
                    iconView.scrollTo(0, currentY * -7);//这个建议 不要修改，乘数越大y轴扯动越大
                }
                if (layoutParams.x == 0) {
                    // On the left edge a positive scroll shifts the content left, out of the
                    // window; the right edge uses the negative value to shift it right.
                    iconView.scrollTo(currentY, 0);
                } else if (layoutParams.x == screenWidth) {
                    iconView.scrollTo(-currentY, 0);
                } else {
                    docked = true;
                    iconView.setAlpha(180 / 255f);
                    windowManager.updateViewLayout(floatView, layoutParams);
                    return;
                }
            }
            // At full elapsed time the curve returns 1, so offset equals distance and currentY
            // equals endY, which ends the loop.
            if (endY != currentY) {
                handler.postDelayed(this, 8);
                return;
            }

            docked = true;
            iconView.setAlpha(180 / 255f);
            windowManager.updateViewLayout(floatView, layoutParams);
        }
    }
}
