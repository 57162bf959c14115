package com.melretec.ossdk.agent.manager;

import android.content.Context;

import com.melretec.ossdk.agent.util.ResourceLib;

/**
 * Keeps the global config the init request brought and answers the screens' questions from it.
 * Before a config arrives every switch reads as off.
 */
public class ConfigManager {
    /**
     * The config of the last successful init request; null until one arrived.
     */
    public GlobalBean loginConfig;
    /**
     * Accounts the register hint asks for: 0 email, 1 phone, 2 phone or email.
     */
    public int accountType;

    private ConfigManager() {
    }

    public static ConfigManager getInstance() {
        return InstanceHolder.instance;
    }

    public void setGlobalBean(GlobalBean globalBean) {
        loginConfig = globalBean;
        // With phone login on, an account may be a phone number or an email.
        accountType = isPhoneLoginEnabled() ? 2 : 0;
    }

    /**
     * Login is refused until a config has arrived.
     */
    public boolean isCanInit() {
        return loginConfig != null;
    }

    public boolean isHttpDnsEnabled() {
        return loginConfig != null && "1".equals(loginConfig.httpDns);
    }

    public boolean isFloatViewEnabled() {
        return loginConfig != null && "1".equals(loginConfig.floating);
    }

    public boolean isPhoneLoginEnabled() {
        return loginConfig != null && "1".equals(loginConfig.mobile);
    }

    public boolean isSavePwdChecked() {
        return loginConfig != null && "1".equals(loginConfig.password);
    }

    public boolean isAgreementChecked() {
        return loginConfig != null && loginConfig.agreement != null && "1".equals(loginConfig.agreement.state);
    }

    /**
     * "" when no agreement page is configured; the screens then do nothing on a tap.
     */
    public String getAgreementUrl() {
        if (loginConfig == null || loginConfig.agreement == null || loginConfig.agreement.url == null) {
            return "";
        }
        return loginConfig.agreement.url;
    }

    /**
     * The first area code of the config, else the fyos_area_code string.
     */
    public String getDefaultAreaCode(Context context) {
        if (loginConfig != null && loginConfig.phonecode != null && !loginConfig.phonecode.isEmpty()) {
            return loginConfig.phonecode.get(0).code;
        }
        return ResourceLib.getStringFormResouse("fyos_area_code");
    }

    /**
     * The server's bindtips: "0" no upgrade prompt after a guest login, "1" a prompt that cannot be
     * closed, "2" one that can.
     */
    public String getUpgradeFlag() {
        return loginConfig == null ? "" : loginConfig.bindtips;
    }

    static final class InstanceHolder {
        private static ConfigManager instance = new ConfigManager();
    }
}
