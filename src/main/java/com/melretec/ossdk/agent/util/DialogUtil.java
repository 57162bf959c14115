/*
 * Builds a loading dialog from SDK resources looked up by name: a spinning image and a message
 * that back and outside touches cannot close. It also wraps show and dismiss so that calls on a
 * null, already-shown or already-hidden dialog do nothing.
 */
package com.melretec.ossdk.agent.util;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public final class DialogUtil {
    public static Dialog createLoadingDialog(Context context, String msg) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(ResourceLib.getLayoutId("fyos_dialog_loading"), null);
        // Views are found by resource ids resolved from names. A missing name gives id 0 and a
        // null view, which makes the calls below throw.
        RelativeLayout layout = (RelativeLayout) v.findViewById(ResourceLib.getViewID("dialog_loading_view"));
        TextView tipTextView = (TextView) v.findViewById(ResourceLib.getViewID("tipTextView"));
        ImageView loadingImageView = (ImageView) v.findViewById(ResourceLib.getViewID("img_loading"));
        Animation rotateAnimation = AnimationUtils
                .loadAnimation(context, ResourceLib.getAnimId("fyos_rotate_animation"));
        // The animation starts before the dialog is shown, so the image is already spinning when
        // the dialog appears.
        loadingImageView.startAnimation(rotateAnimation);
        tipTextView.setText(msg);
        Dialog dialog = new Dialog(context, ResourceLib.getStyleId("FyosDialogStyle"));
        // Neither the back key nor an outside touch closes the dialog, so it stays up until
        // dismissDialog is called.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);//点击dialog以外的区域，dialog还是存在
        dialog.setContentView(layout,
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Horizontally centered and sized to its content rather than filling the screen.
        dialogWindow.setGravity(Gravity.CENTER_HORIZONTAL);
        dialogWindow.setAttributes(lp);
        return dialog;
    }


    /**
     * 显示菊花dialog
     *
     * @param dialog
     */
    public static void showDialog(Dialog dialog) {
        if (dialog != null && !dialog.isShowing()) {
            try {
                // Any exception from show is printed and swallowed, so the caller goes on without
                // a visible dialog.
                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void dismissDialog(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            try {
                // As with show, a failing dismiss is printed and does not reach the caller.
                dialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
