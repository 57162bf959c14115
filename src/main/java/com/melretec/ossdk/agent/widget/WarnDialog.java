/*
 * Shows a warning dialog with no title, whose message is chosen from an error type and an error
 * code. create stores both values in static fields and returns a new dialog. onCreate later reads
 * them to pick a string resource, and it wires the close view to dismiss the dialog.
 */
package com.melretec.ossdk.agent.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.melretec.ossdk.agent.util.ResourceLib;

public final class WarnDialog extends Dialog {
    /**
     * These are static, so onCreate uses whatever the most recent create call stored. Show each
     * dialog before creating another if it must keep its own message.
     */
    static int errorCode;
    static int errorType;

    private WarnDialog(@NonNull Context context) {
        this(context, ResourceLib.getStyleId("FyosDialogStyle"));
    }

    private WarnDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    public static WarnDialog create(Activity activity, int type, int error) {
        errorCode = error;
        errorType = type;
        return new WarnDialog(activity);
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setCancelable(true);
        this.setCanceledOnTouchOutside(true);
        // Must come before setContentView, because the platform requires window features to be
        // requested before content is added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View contentView = LayoutInflater.from(this.getContext()).inflate(ResourceLib.getLayoutId("fyos_dialog_warm"), null);
        this.setContentView(contentView);
        // The default message, kept when errorType is neither 100 nor 200.
        int messageResId = ResourceLib.getStringId("fyos_warm_content");
        TextView textView = (TextView) contentView.findViewById(ResourceLib.getViewID("warm_content"));
        // Examples: type 100 with code 2 picks fyos_init_required_version_update, and type 200
        // with code 17 picks fyos_click_pay_account_invalid. For either type, a code not listed
        // picks fyos_please_check_google_service.
        if (errorType == 100) {
            if (errorCode == 9) {
                messageResId = ResourceLib.getStringId("fyos_warm_content");
            } else if (errorCode == 2) {
                messageResId = ResourceLib.getStringId("fyos_init_required_version_update");
            } else if (errorCode == 5 || errorCode == 17) {
                messageResId = ResourceLib.getStringId("fyos_init_account_invalid");
            } else {
                messageResId = ResourceLib.getStringId("fyos_please_check_google_service");
            }
        } else if (errorType == 200) {
            if (errorCode == 9) {
                messageResId = ResourceLib.getStringId("fyos_please_install_google_service");
            } else if (errorCode == 2) {
                messageResId = ResourceLib.getStringId("fyos_click_pay_required_version_update");
            } else if (errorCode == 5 || errorCode == 17) {
                messageResId = ResourceLib.getStringId("fyos_click_pay_account_invalid");
            } else {
                messageResId = ResourceLib.getStringId("fyos_please_check_google_service");
            }
        }
        textView.setText(messageResId);
        final View okButton = contentView.findViewById(ResourceLib.getViewID("tv_close"));
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                WarnDialog.this.dismiss();
            }
        });
    }
}
