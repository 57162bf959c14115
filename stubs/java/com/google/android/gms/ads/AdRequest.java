// Stand-in for the Mobile Ads SDK's ad request: not the real library; carries nothing.
package com.google.android.gms.ads;

public class AdRequest {
    /** Load error codes as the listeners receive them. */
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
