// Stand-in for the IronSource mediation SDK: not the real library; lifecycle calls do nothing.
package com.ironsource.mediationsdk;

import android.app.Activity;

public final class IronSource {
    private IronSource() {
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }
}
