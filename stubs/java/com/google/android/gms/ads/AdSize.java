// Stand-in for the Mobile Ads SDK's banner size: not the real library.
package com.google.android.gms.ads;

public final class AdSize {
    public AdSize(int width, int height) {
    }
}
