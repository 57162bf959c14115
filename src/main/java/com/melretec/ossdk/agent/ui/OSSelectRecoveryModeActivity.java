/*
 * Offers two password-recovery routes, by phone verification code or by email code. Tapping a
 * route ticks its checkbox, unticks the other and opens the matching screen with the current
 * loginType. The phone route reuses OSPhoneRegisterActivity with fromType 2, and the email route
 * opens OSForgetPasswordActivity. This screen is not finished when either opens. Back closes only
 * this screen, while close also cancels the login.
 */
package com.melretec.ossdk.agent.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import com.melretec.ossdk.agent.manager.ActivityStack;
import com.melretec.ossdk.agent.util.ResourceLib;

public class OSSelectRecoveryModeActivity extends UiState {

    private CheckBox phoneCheckBox;
    private CheckBox emailCheckBox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceLib.getLayoutId("fyos_activity_select_recovery_mode"));
        phoneCheckBox = (CheckBox) findViewById(ResourceLib.getViewID("cb_phone_verify_code"));
        emailCheckBox = (CheckBox) findViewById(ResourceLib.getViewID("cb_email_code"));
        findViewById(ResourceLib.getViewID("iv_back")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(ResourceLib.getViewID("iv_close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Close ends the login flow, not just this screen: it reports the cancellation,
                // then clears and pops the activity stack.
                notifyLoginCancel();
                ActivityStack.clear();
                ActivityStack.popAll();
            }
        });
        findViewById(ResourceLib.getViewID("rl_phone_reset_pwd")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The two checkboxes act as a single choice; tapping either row leaves exactly one
                // ticked.
                phoneCheckBox.setChecked(true);
                emailCheckBox.setChecked(false);
                Intent intent = new Intent(OSSelectRecoveryModeActivity.this, OSPhoneRegisterActivity.class);
                intent.putExtra("fromType", 2);
                intent.putExtra("loginType", loginType);
                startActivity(intent);
            }
        });
        findViewById(ResourceLib.getViewID("rl_email_reset_pwd")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                phoneCheckBox.setChecked(false);
                emailCheckBox.setChecked(true);
                Intent intent = new Intent(OSSelectRecoveryModeActivity.this, OSForgetPasswordActivity.class);
                intent.putExtra("loginType", loginType);
                startActivity(intent);
            }
        });
    }
}
