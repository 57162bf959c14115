// Stand-in for the Mobile Ads SDK's entry point: not the real library; there is no ad network behind it.
package com.google.android.gms.ads;

import android.content.Context;

public final class MobileAds {
    private MobileAds() {
    }

    public static void initialize(Context context, String applicationId) {
    }

    public static void setAppVolume(float volume) {
    }

    public static void setAppMuted(boolean muted) {
    }
}
