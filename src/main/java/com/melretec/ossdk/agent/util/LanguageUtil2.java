package com.melretec.ossdk.agent.util;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.melretec.ossdk.agent.ui.OSApplication;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Locale;

import lombok.SneakyThrows;

public final class LanguageUtil2 {
    /**
     * Held in memory only and starts as English on every launch. It is separate from the saved
     * language_select index.
     */
    private static Locale currentLocale = Locale.ENGLISH;

    @SneakyThrows
    public static Object deserialize(String str) {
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

    public static Locale getLocale() {
        return currentLocale;
    }

    public static void setLocale(Locale currentSelect) {
        currentLocale = currentSelect;;
    }
}
