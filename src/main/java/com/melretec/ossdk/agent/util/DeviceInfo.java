package com.melretec.ossdk.agent.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.melretec.ossdk.agent.ui.OSApplication;

import java.util.UUID;

/**
 * 设备信息
 */
public final class DeviceInfo {
    private static final String KEY_DEVICE_ID = "KEY_SP_DEVICE_ID";

    /**
     * A random UUID made on the first call and kept in the preferences, so it stays the same from
     * run to run until the app's data is cleared.
     */
    public static synchronized String getDeviceId() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(OSApplication.sContext);
        String deviceId = pref.getString(KEY_DEVICE_ID, "");
        if (deviceId.isEmpty()) {
            deviceId = UUID.randomUUID().toString();
            pref.edit().putString(KEY_DEVICE_ID, deviceId).commit();
        }
        return deviceId;
    }

    /**
     * The device id sent as puid.
     */
    public static String getPuid() {
        return getDeviceId();
    }

    /**
     * The device id handed to the game.
     */
    public static String getUuid() {
        return getDeviceId();
    }

    public static DisplayMetrics getDisplayMetrics() {
        return OSApplication.sContext.getResources().getDisplayMetrics();
    }

    /**
     * e.g. "1080x1920"
     */
    public static String getScreenSize() {
        DisplayMetrics dm = getDisplayMetrics();
        return dm.widthPixels + "x" + dm.heightPixels;
    }

    /**
     * "WIFI", "MOBILE", ... as the active network names its type; "none" without one.
     */
    @SuppressWarnings("deprecation")
    public static String getNetworkType() {
        ConnectivityManager cm = (ConnectivityManager) OSApplication.sContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info == null || info.getTypeName() == null ? "none" : info.getTypeName();
    }

    /**
     * The name of the mobile network operator, "" without a SIM.
     */
    public static String getCarrier() {
        TelephonyManager tm = (TelephonyManager) OSApplication.sContext.getSystemService(Context.TELEPHONY_SERVICE);
        return tm == null ? "" : tm.getNetworkOperatorName();
    }
}
