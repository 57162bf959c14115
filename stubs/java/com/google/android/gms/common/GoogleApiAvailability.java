// Stand-in for Play services' GoogleApiAvailability: not the real library; reports the services as available.
package com.google.android.gms.common;

import android.content.Context;

public class GoogleApiAvailability {
    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    /** 0 is ConnectionResult.SUCCESS: Play services are taken as present (their stand-ins answer). */
    public int isGooglePlayServicesAvailable(Context context) {
        return 0;
    }
}
