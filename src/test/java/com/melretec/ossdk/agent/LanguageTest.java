/*
 * Checks language choice. switchLanguage stores the choice, sets both the app's configuration
 * locale and the JVM default, and later requests carry the matching code. getLanguageCode maps the
 * stored choices 1 to 4 to zh, tw, en and ko, and 9 to en. Choice 0 follows the device locale,
 * where Hong Kong and Taiwan Chinese both give tw.
 */
package com.melretec.ossdk.agent;

import static org.junit.Assert.assertEquals;

import com.melretec.ossdk.agent.util.LanguageUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

/** Switching the language; LanguageUtil's codes. */
public class LanguageTest extends SdkTestBase {

    @Test
    public void switchLanguageSavesTheChoiceAppliesItAndSendsItToTheServer() {
        startGame();
        // Before any choice the init request says "en".
        assertEquals("en", server.last("client/sdk/v1/init").get("language"));
        FoyoOSSDK.getInstance().switchLanguage(2);
        assertEquals(2, LanguageUtil.getLanguageSelect());
        // Choice 2 is Taiwan Chinese, applied to the resources' first locale as well as to
        // Locale.getDefault().
        assertEquals(Locale.TAIWAN, RuntimeEnvironment.getApplication().getResources().getConfiguration().getLocales().get(0));
        assertEquals(Locale.TAIWAN, Locale.getDefault());
        TrackingTest.loginAsGuest(this);
        assertEquals("tw", server.last("user/sdk/v1/quick_login").get("language"));
    }

    @Test
    public void languageCodeFollowsTheChoiceOrTheDeviceLanguage() {
        // Each index pairs a stored choice with the code it must give; 9, outside 1 to 4, gives
        // "en".
        int[] choices = {1, 2, 3, 4, 9};
        String[] codes = {"zh", "tw", "en", "ko", "en"};
        for (int i = 0; i < choices.length; i++) {
            LanguageUtil.saveLanguageSelect(choices[i]);
            assertEquals(codes[i], LanguageUtil.getLanguageCode());
        }
        // 0: the device's language; Chinese of Taiwan or Hong Kong is "tw", other Chinese "zh".
        LanguageUtil.saveLanguageSelect(0);
        Locale[] devices = {Locale.US, new Locale("zh", "HK"), Locale.TAIWAN, Locale.CHINA, Locale.KOREA};
        codes = new String[]{"en", "tw", "tw", "zh", "ko"};
        for (int i = 0; i < devices.length; i++) {
            // setDeviceLocale sets the locale that choice 0 reads, so each device language can be
            // checked without changing the JVM.
            LanguageUtil.setDeviceLocale(devices[i]);
            assertEquals(codes[i], LanguageUtil.getLanguageCode());
        }
    }
}
