/*
 * Shown when setup has failed. Back and close are hidden, so the only action offered is retry,
 * which asks ServerApi to fetch the global config again with this activity passed in.
 */
package com.melretec.ossdk.agent.ui;

import android.os.Bundle;
import android.view.View;

import com.melretec.ossdk.agent.account.ServerApi;
import com.melretec.ossdk.agent.util.ResourceLib;

public class OSInitErrorActivity extends UiState {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceLib.getLayoutId("fyos_activity_init_error"));
        // INVISIBLE hides the icons but keeps their space, so the layout does not shift.
        findViewById(ResourceLib.getViewID("iv_back")).setVisibility(View.INVISIBLE);
        findViewById(ResourceLib.getViewID("iv_close")).setVisibility(View.INVISIBLE);
        findViewById(ResourceLib.getViewID("btn_try_again")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every tap starts a new config request; taps are not throttled here.
                ServerApi.getInstance().requestGlobalConfig(OSInitErrorActivity.this);
            }
        });
    }
}
