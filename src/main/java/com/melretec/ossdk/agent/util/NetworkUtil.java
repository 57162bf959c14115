/*
 * Answers whether the system reports an active network. It also holds a preferred-APN content URI
 * and a browser-style user-agent string built from the device's release and build ID.
 */
package com.melretec.ossdk.agent.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

/**
 * 网络工具类
 */
public final class NetworkUtil {

    public static Uri PREFERRED_APN_URI = Uri.parse("content://telephony/carriers/preferapn");
    public static String USER_AGENT = "Mozilla/5.0 (Linux; U; Android " + Build.VERSION.RELEASE +
            "; Build/" + Build.ID + ")";

    /**
     * 此方法用来判断当前网络是否可用
     */
    public static boolean isNetworkAvailable(Context context) {
        // True whenever an active network is reported; its connected state is not checked.
        return getActiveNetworkInfo(context) != null;
    }

    @SuppressWarnings("deprecation")
    private static NetworkInfo getActiveNetworkInfo(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm == null) {
                Log.e("FoyoGame", "couldn't get connectivity manager");
            } else {
                NetworkInfo netinfo = cm.getActiveNetworkInfo();
                if (netinfo != null) {
                    return netinfo;
                }
            }
        } catch (Exception e) {
            // Any exception is logged and falls through to null, so a failed lookup reads as no
            // network.
            Log.e("FoyoGame", e.toString(), e);
        }

        return null;
    }
}
