// Stand-in for the Facebook SDK's settings: not the real library; keeps the app id.
package com.facebook;

public final class FacebookSdk {
    private static String applicationId;

    private FacebookSdk() {
    }

    public static void setApplicationId(String id) {
        applicationId = id;
    }

    public static String getApplicationId() {
        return applicationId;
    }
}
