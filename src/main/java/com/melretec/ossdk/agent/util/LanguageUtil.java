/*
 * Resolves the SDK display language from an index saved under "language_select" and from an
 * in-memory device locale, then applies it. withLocale does this by wrapping a Context, as
 * UiState.attachBaseContext does, and applyLocale by updating the application's resources.
 * syncLocale copies the system locale into deviceLocale, which index 0 resolves to, so it must run
 * before index 0 can give anything other than English. The class also holds the Java serialization
 * helpers that turn objects into Base64 strings and back, which AccountUtil uses for its stored
 * records.
 */
package com.melretec.ossdk.agent.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;

import com.melretec.ossdk.agent.ui.OSApplication;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Locale;

import lombok.SneakyThrows;

public final class LanguageUtil {
    public static String getLanguageCode() {
        final Locale locale = getLocale();
        final String language = locale.getLanguage();
        String country = locale.getCountry();
        // Chinese with TW, HK or BR gives "tw", and everything else gives the lowercased language.
        // For example, zh-CN gives "zh" and ko-KR gives "ko".
        if ((country.equals("TW") || country.equals("HK") || country.equals("BR")) && language.equals("zh")) {
            country = "tw";
        } else {
            country = language.toLowerCase();
        }

        return country;
    }

    public static Locale getLocale() {
        // Index 3 and any unlisted value fall through to English. Index 0 returns deviceLocale,
        // which is English until syncLocale runs.
        switch (getLanguageSelect()) {
            case 0:
                return getDeviceLocale();
            case 1:
                return Locale.CHINA;
            case 2:
                return Locale.TAIWAN;
            case 4:
                return Locale.KOREAN;
            default:
                return Locale.ENGLISH;
        }
    }


    public static Context withLocale(Context context, Locale locale) {
        // Changes the process-wide default locale as well as the returned context.
        Locale.setDefault(locale);

        final Resources resources = context.getResources();
        Configuration config = new Configuration(resources.getConfiguration());
        // On API 17 and above a new context is returned. Below that, the shared resources are
        // changed in place and the same context comes back.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            config.setLocale(locale);
            context = context.createConfigurationContext(config);
        } else {
            config.locale = locale;
            resources.updateConfiguration(config, resources.getDisplayMetrics());
        }
        return context;
    }

    public static void applyLocale() {
        final Resources resources = OSApplication.sContext.getResources();
        final DisplayMetrics dm = resources.getDisplayMetrics();
        final Configuration config = resources.getConfiguration();
        final Locale locale = getLocale();
        // Mutates the live Configuration held by the application resources, and
        // updateConfiguration at the end applies it on every API level.
        config.locale = locale;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            final LocaleList localeList = new LocaleList(locale);
            LocaleList.setDefault(localeList);
            config.setLocales(localeList);
            OSApplication.sContext.createConfigurationContext(config);
            Locale.setDefault(locale);
        }
        resources.updateConfiguration(config, dm);
    }

    public static void syncLocale() {
        Locale locale = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Takes the first entry of the system locale list on API 24 and above.
            locale = LocaleList.getDefault().get(0);
        } else {
            locale = Locale.getDefault();
        }
        setDeviceLocale(locale);
    }

    /**
     * Held in memory only and starts as English on every launch. It is separate from the saved
     * language_select index.
     */
    private static Locale deviceLocale = Locale.ENGLISH;

    @SneakyThrows
    public static Object deserialize(String str) {
        // Any read or class failure is printed and swallowed, leaving null, so callers must check
        // for null.
        Object object = null;
        ObjectInputStream ois = null;
        ByteArrayInputStream bais = null;

        try {
            //反序列化
            bais = new ByteArrayInputStream(Base64Utils.decode(str));
            ois = new ObjectInputStream(bais);
            object = ois.readObject();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != ois) {
                ois.close();
            }
            if (null != bais) {
                bais.close();
            }
        }
        // Stream close errors escape unchecked because of @SneakyThrows.
        return object;
    }

    @SneakyThrows
    public static String serialize(Object obj) throws IOException {
        ByteArrayOutputStream baos = null;
        ObjectOutputStream oos = null;
        byte[] bytes = null;
        try {
            baos = new ByteArrayOutputStream();
            oos = new ObjectOutputStream(baos);
            oos.writeObject(obj);

            bytes = baos.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        } finally {
            if (null != baos) {
                baos.close();
            }
            if (null != oos) {
                oos.close();
            }
        }
        // Yields padded Base64 text, which is what deserialize expects back.
        return new String(Base64Utils.encode(bytes));
    }

    /**
     * 保存当前设备的语言
     */
    public static void saveLanguageSelect(int currentSelect) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(OSApplication.sContext);
        SharedPreferences.Editor editor = sp.edit();
        // Stored in default shared preferences. commit writes synchronously on the calling thread.
        editor.putInt("language_select", currentSelect);
        editor.commit();
    }

    /**
     * 获取保存在本地的当前设备的语言
     */
    public static int getLanguageSelect() {
        // Returns 0 when nothing has been saved yet.
        return PreferenceManager.getDefaultSharedPreferences(OSApplication.sContext).getInt("language_select", 0);
    }

    public static Locale getDeviceLocale() {
        return deviceLocale;
    }

    public static void setDeviceLocale(Locale locale) {
        // Held in memory only and not persisted; syncLocale is the caller that fills it from the
        // system.
        deviceLocale = locale;
    }
}
