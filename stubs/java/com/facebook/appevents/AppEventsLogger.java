// Stand-in for the Facebook SDK's app events: not the real library; no events are sent anywhere.
package com.facebook.appevents;

import android.app.Application;

public class AppEventsLogger {
    public static void activateApp(Application application) {
    }
}
