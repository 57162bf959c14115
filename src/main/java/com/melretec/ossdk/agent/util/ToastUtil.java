/*
 * Shows toasts. The custom toast reuses one static Toast built on the application context,
 * centered and short, and swaps in a newly inflated layout with the text on each call.
 * showToastOnActivity instead uses a plain system toast on the SDK's current activity.
 */
package com.melretec.ossdk.agent.util;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.melretec.ossdk.agent.FoyoOSSDK;
import com.melretec.ossdk.agent.ui.OSApplication;

public final class ToastUtil {

    private static Toast toast;

    public static void showToastOnActivity(String info) {
        // Uses the activity held by the FoyoOSSDK instance.
        Activity activity = FoyoOSSDK.getInstance().getActivity();
        Toast.makeText(activity, info, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(String info) {
        showCustomToast(info);
    }

    public static void showCustomToast(String info) {

        //加载Toast布局
        View view = LayoutInflater.from(OSApplication.sContext).inflate(ResourceLib.getLayoutId("fyos_view_toast"), null);
        TextView textView = (TextView) view.findViewById(ResourceLib.getViewID("tv_toast"));


        // Created lazily once and reused, so gravity and duration are set only on the first call.
        if (toast == null) {
            toast = new Toast(OSApplication.sContext);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.setDuration(Toast.LENGTH_SHORT);
        }

        // Each call replaces the view with a fresh inflation carrying the new text, then shows it.
        if (view != null && toast != null) {
            toast.setView(view);
            //设置内容
            textView.setText(info);
            toast.show();
        }
    }


}
