/*
 * Shows the "fyos_net_error" string resource as a custom toast; EventReporter posts it to the main
 * thread when offline.
 */
package com.melretec.ossdk.agent.account;

import com.melretec.ossdk.agent.ui.OSApplication;
import com.melretec.ossdk.agent.util.ResourceLib;
import com.melretec.ossdk.agent.util.ToastUtil;

final class NetErrorTask implements Runnable {

    @Override
    public final void run() {
        String tips = OSApplication.sContext.getString(ResourceLib.getStringId("fyos_net_error"));
        ToastUtil.showCustomToast(tips);
    }
}
