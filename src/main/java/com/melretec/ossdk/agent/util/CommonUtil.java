package com.melretec.ossdk.agent.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Patterns;

import com.melretec.ossdk.agent.ui.OSApplication;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.regex.Pattern;

/**
 * 常用工具类
 */
public final class CommonUtil {
    /**
     * Digits only, 5 to 15 of them; the area code is picked apart from the number.
     */
    private static final Pattern PHONE_NUMBER = Pattern.compile("^\\d{5,15}$");

    /**
     * The application's meta-data from the manifest, or null when it has none.
     */
    private static Bundle getMetaBundle(Context context) {
        try {
            return context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 0 when the key is absent or is not a number.
     */
    public static int getInt(Context context, String key) {
        Bundle metaData = getMetaBundle(context);
        return metaData == null ? 0 : metaData.getInt(key);
    }

    /**
     * "" when the key is absent. A numeric value (which the manifest stores as a number) is
     * returned as its text.
     */
    public static String getMetaData(Context context, String key) {
        Bundle metaData = getMetaBundle(context);
        Object value = metaData == null ? null : metaData.get(key);
        return value == null ? "" : String.valueOf(value);
    }

    /**
     * e.g. "https://api.example.com/user" gives "api.example.com"; "" when the url is malformed.
     */
    public static String getHost(String url) {
        try {
            return new URL(url).getHost();
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * The game's versionName, "" when it has none.
     */
    public static String getGidVersion() {
        try {
            String version = OSApplication.sContext.getPackageManager()
                    .getPackageInfo(OSApplication.sContext.getPackageName(), 0).versionName;
            return version == null ? "" : version;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    public static boolean isEmail(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * 密码长度 6 到 20 位
     */
    public static boolean isValidPassword(String pwd) {
        return pwd.length() >= 6 && pwd.length() <= 20;
    }

    public static boolean isPhoneNumber(String phone) {
        return PHONE_NUMBER.matcher(phone).matches();
    }

    /**
     * {width, height} in pixels.
     */
    public static int[] getScreenSize() {
        DisplayMetrics dm = DeviceInfo.getDisplayMetrics();
        return new int[]{dm.widthPixels, dm.heightPixels};
    }
}
