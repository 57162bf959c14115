package com.melretec.ossdk.agent.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;
import android.util.DisplayMetrics;

import com.melretec.ossdk.agent.ui.OSApplication;

import java.util.Locale;

public final class LanguageUtil {
    public static String getLanguageCode() {
        final Locale locale = getLocale();
        final String language = locale.getLanguage();
        String country = locale.getCountry();
        if ((country.equals("TW") || country.equals("HK") || country.equals("BR")) && language.equals("zh")) {
            country = "tw";
        } else {
            country = language.toLowerCase();
        }

        return country;
    }

    public static Locale getLocale() {
        switch (LanguageUtil2.getLanguageSelect()) {
            case 0:
                return LanguageUtil2.getLocale();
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
        Locale.setDefault(locale);

        final Resources resources = context.getResources();
        Configuration config = new Configuration(resources.getConfiguration());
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
        if (Build.VERSION.SDK_INT >= 24) {
            locale = LocaleList.getDefault().get(0);
        } else {
            locale = Locale.getDefault();
        }
        final String l = locale.getLanguage();
        boolean flag = Config.debugEnabled;
        LanguageUtil2.setLocale(locale);
    }
}
