/*
 * Keeps the SDK's account state. There are three most-recent-first login lists (general, phone and
 * quick), each capped at three entries, plus a persisted last user and an in-memory current user
 * and role. Each list lives in a static field, is loaded on first need from default
 * SharedPreferences as a Base64 Java-serialized string via LanguageUtil, and is rewritten in full
 * after every add or remove. All storage goes through OSApplication.sContext, so it must be set
 * before use; with a null context, reads return "". The quick list is re-read from storage on
 * every call, unlike the other two, which are cached after the first load.
 */
package com.melretec.ossdk.agent.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;

import com.melretec.ossdk.agent.login.GooglePlugin;
import com.melretec.ossdk.agent.model.FyosRoleInfo;
import com.melretec.ossdk.agent.model.UserInfo;
import com.melretec.ossdk.agent.ui.OSApplication;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class AccountUtil {
    /**
     * Each list is null until its getter or a mutator first loads it. After that, the mutators
     * change the list in place, and the getters return that same list object.
     */
    private static List<UserInfo> userRecords;
    private static List<UserInfo> phoneLoginRecords;
    private static List<UserInfo> quickLoginRecords;
    /**
     * Held in memory only, so it is lost with the process. The persisted counterpart is the
     * KEY_LAST_USERINFO entry written by saveLastUser.
     */
    private static UserInfo currentUser;
    private static FyosRoleInfo roleInfo;

    /**
     * Built once from the external storage root with a trailing slash. The directory and file
     * constants hang beneath it under foyo/acinfo/.
     */
    public static final String externalStorageDir;

    public static final String accountInfoDir;

    public static final String accountInfoFile;

    private static boolean recordsEnabled;

    private static void saveUserRecords() {
        // If serialization fails, an empty string is stored, which getUserRecords later reads as
        // no saved records.
        String userRecordsSerialized = "";
        try {
            userRecordsSerialized = LanguageUtil.serialize(AccountUtil.userRecords);
        } catch (IOException e) {
            Logger.logDebug("OSSDK-AccountUtils", e);
        }
        putPreference(OSApplication.sContext, "KEY_USER_LIST", userRecordsSerialized);
    }

    static {
        // Runs once, the first time the class is used, so the paths reflect the storage root at
        // that moment.
        externalStorageDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
        accountInfoDir = externalStorageDir + "foyo/acinfo/";
        accountInfoFile = externalStorageDir + "foyo/acinfo/acinfo";
        recordsEnabled = true;
    }



    private static void putPreference(final Context context, final String key, final String value) {
        try {
            final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
            final SharedPreferences.Editor prefEdit = pref.edit();
            prefEdit.putString(key, value);
            prefEdit.commit();
        } catch (Exception e) {
            Logger.logDebug("OSSDK-AccountUtils", e);
            // If the write throws, the key is removed so that an older value does not linger.
            // commit writes synchronously on the calling thread.
            removePreference(context, key);
        }
    }

    private static void removePreference(final Context context, final String key) {
        try {
            final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
            final SharedPreferences.Editor prefEdit = pref.edit();
            prefEdit.remove(key);
            prefEdit.commit();
        } catch (Exception e) {
            Logger.logDebug("OSSDK-AccountUtils", e);
        }
    }

    public static void removePhoneRecord(final UserInfo user) {
        if (AccountUtil.phoneLoginRecords == null) {
            AccountUtil.phoneLoginRecords = getPhoneRecords();
        }
        // Removal matches by UserInfo.equals. An absent user changes nothing, but the list is
        // still saved.
        AccountUtil.phoneLoginRecords.remove(user);
        savePhoneRecords();
    }

    public static void addPhoneRecord(final UserInfo user) {
        if (AccountUtil.phoneLoginRecords == null) {
            AccountUtil.phoneLoginRecords = getPhoneRecords();
        }
        // Move-to-front with a cap of three: any equal entry is dropped, the user is inserted at
        // index 0, and index 3 is trimmed. For example, [A,B,C] plus D gives [D,A,B,C], then
        // [D,A,B]; [A,B,C] plus B gives [A,C], then [B,A,C].
        if (AccountUtil.phoneLoginRecords.contains(user)) {
            final int index = AccountUtil.phoneLoginRecords.indexOf(user);
            AccountUtil.phoneLoginRecords.remove(index);
        }
        AccountUtil.phoneLoginRecords.add(0, user);
        if (AccountUtil.phoneLoginRecords.size() > 3) {
            AccountUtil.phoneLoginRecords.remove(3);
        }
        savePhoneRecords();
    }

    public static List<UserInfo> getPhoneRecords() {
        if (AccountUtil.phoneLoginRecords == null) {
            final String userRecordsStr =
                    getPreference(OSApplication.sContext, "KEY_PHONE_LOGIN_RECORD");
            try {
                // An empty string means nothing was saved, or there was no context. A failed
                // deserialize yields null, which the check below turns into a new empty list.
                if (!"".equals(userRecordsStr)) {
                    AccountUtil.phoneLoginRecords = (List<UserInfo>) LanguageUtil.deserialize(userRecordsStr);
                }
            } catch (Exception e) {
                Logger.logDebug("OSSDK-AccountUtils", e);
            }
        }
        if (AccountUtil.phoneLoginRecords == null) {
            AccountUtil.phoneLoginRecords = new ArrayList<>();
        }
        return AccountUtil.phoneLoginRecords;
    }

    private static void savePhoneRecords() {
        String userRecordsSerialized = "";
        try {
            userRecordsSerialized = LanguageUtil.serialize(AccountUtil.phoneLoginRecords);
        } catch (IOException e) {
            Logger.logDebug("OSSDK-AccountUtils", e);
        }
        putPreference(OSApplication.sContext, "KEY_PHONE_LOGIN_RECORD", userRecordsSerialized);
    }

    public static void removeQuickRecord(final UserInfo user) {
        // Always goes through getQuickRecords, which re-reads storage, so edits start from the
        // stored list rather than a cached one.
        AccountUtil.quickLoginRecords = getQuickRecords();
        AccountUtil.quickLoginRecords.remove(user);
        saveQuickRecords();
    }

    public static void addQuickRecord(final UserInfo user) {
        AccountUtil.quickLoginRecords = getQuickRecords();
        if (AccountUtil.quickLoginRecords.contains(user)) {
            final int index = AccountUtil.quickLoginRecords.indexOf(user);
            AccountUtil.quickLoginRecords.remove(index);
        }
        AccountUtil.quickLoginRecords.add(0, user);
        if (AccountUtil.quickLoginRecords.size() > 3) {
            AccountUtil.quickLoginRecords.remove(3);
        }
        saveQuickRecords();
    }

    public static List<UserInfo> getQuickRecords() {
        final String userRecordsStr =
                getPreference(OSApplication.sContext, "KEY_QUICK_LOGIN_RECORD");
        try {
            // When nothing is stored, whatever list is already in memory is kept rather than
            // cleared.
            if (!"".equals(userRecordsStr)) {
                AccountUtil.quickLoginRecords = (List<UserInfo>) LanguageUtil.deserialize(userRecordsStr);
            }
        } catch (Exception e) {
            Logger.logDebug("OSSDK-AccountUtils", e);
        }
        if (AccountUtil.quickLoginRecords == null) {
            AccountUtil.quickLoginRecords = new ArrayList<>();
        }
        return AccountUtil.quickLoginRecords;
    }

    private static void saveQuickRecords() {
        String userRecordsSerialized = "";
        try {
            userRecordsSerialized = LanguageUtil.serialize(AccountUtil.quickLoginRecords);
        } catch (IOException e) {
            Logger.logDebug("OSSDK-AccountUtils", e);
        }
        putPreference(OSApplication.sContext, "KEY_QUICK_LOGIN_RECORD", userRecordsSerialized);
    }

    public static void addUserRecord(final UserInfo user) {
        if (AccountUtil.userRecords == null) {
            AccountUtil.userRecords = getUserRecords();
        }
        if (AccountUtil.userRecords.contains(user)) {
            final int index = AccountUtil.userRecords.indexOf(user);
            AccountUtil.userRecords.remove(index);
        }
        AccountUtil.userRecords.add(0, user);
        if (AccountUtil.userRecords.size() > 3) {
            AccountUtil.userRecords.remove(3);
        }
        saveUserRecords();
    }

    public static void removeUserRecord(final UserInfo user) {
        if (AccountUtil.userRecords == null) {
            AccountUtil.userRecords = getUserRecords();
        }
        AccountUtil.userRecords.remove(user);
        saveUserRecords();
    }

    public static List<UserInfo> getUserRecords() {
        if (AccountUtil.userRecords == null) {
            final String userRecordsStr =
                    getPreference(OSApplication.sContext, "KEY_USER_LIST");
            try {
                if (!"".equals(userRecordsStr)) {
                    AccountUtil.userRecords = (List<UserInfo>) LanguageUtil.deserialize(userRecordsStr);
                }
            } catch (Exception e) {
                Logger.logDebug("OSSDK-AccountUtils", e);
            }
        }
        if (AccountUtil.userRecords == null) {
            AccountUtil.userRecords = new ArrayList<>();
        }
        return AccountUtil.userRecords;
    }

    private static String getPreference(final Context context, final String key) {
        if (context == null) {
            return "";
        }
        final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        if (pref == null) {
            return "";
        }
        // A missing key reads as "", which every caller treats as nothing saved.
        return pref.getString(key, "");
    }

    public static void saveLastUser(final UserInfo user) {
        String serialized = "";
        try {
            serialized = LanguageUtil.serialize(user);
        } catch (IOException e) {
            Logger.logDebug("OSSDK-AccountUtils", e);
        }
        putPreference(OSApplication.sContext, "KEY_LAST_USERINFO", serialized);
    }

    public static UserInfo getLastUser() {
        final String serialized = getPreference(OSApplication.sContext, "KEY_LAST_USERINFO");
        UserInfo res = null;
        try {
            if (!"".equals(serialized)) {
                // Returns null when nothing was saved or the stored text cannot be read back.
                res = (UserInfo) LanguageUtil.deserialize(serialized);
            }
        } catch (Exception e) {
            Logger.logDebug("OSSDK-AccountUtils", e);
        }
        return res;
    }

    public static UserInfo getCurrentUser() {
        return AccountUtil.currentUser;
    }

    public static void setRoleInfo(FyosRoleInfo roleInfo) {
        AccountUtil.roleInfo = roleInfo;
    }

    public static FyosRoleInfo getRoleInfo() {
        return AccountUtil.roleInfo;
    }

    public static void setCurrentUser(final UserInfo user) {
        AccountUtil.currentUser = user;
    }

    public static boolean hasCurrentUser() {
        return AccountUtil.currentUser != null;
    }

    public static void saveCurrentUser(final UserInfo user) {
        // Updates both the in-memory current user and the persisted last user, so getLastUser sees
        // it after a restart.
        setCurrentUser(user);
        saveLastUser(user);
    }

    public static void syncUser(final UserInfo user) {
        // The user must be non-null. Only the token and nickname are copied into the Config
        // statics.
        Config.userToken = user.getToken();
        Config.userName = user.getNickName();
    }

    public static String getSavedPassword() {
        final UserInfo user = getLastUser();
        // Gives "" when there is no saved user or the saved user has no password, so callers never
        // receive null.
        return user == null || user.getPassword() == null ? "" : user.getPassword();
    }

    public static void initGoogleSignIn() {
        GooglePlugin.GooglePluginHolder.instance.initSignInClient();
    }


    public static void saveGooglePayKey() {
        // Persists whatever Config.googlePublicKey holds at call time. getGooglePayKey returns ""
        // until this has run.
        putPreference(OSApplication.sContext, "KEY__SP_GOOGLE_PAY_BASE64", Config.googlePublicKey);
    }

    public static String getGooglePayKey(){
        return getPreference(OSApplication.sContext, "KEY__SP_GOOGLE_PAY_BASE64");
    }
}
