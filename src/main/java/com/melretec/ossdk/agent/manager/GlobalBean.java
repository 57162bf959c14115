package com.melretec.ossdk.agent.manager;

import com.melretec.ossdk.agent.model.ThirdLoginInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The global config of the init request (ServerApi.requestGlobalConfig). The switches are strings
 * as the server sends them, "1" for on and "0" for off; ConfigManager answers from them.
 */
public class GlobalBean {
    public String apiDomain;
    public String tjDomain;
    // HTTPDNS switch
    public String httpDns;
    public Agreement agreement;
    // float icon switch
    public String floating;
    // upgrade prompt after a guest login: "0" none, "1" without close, "2" closable
    public String bindtips;
    // phone login switch
    public String mobile;
    // whether "save password" starts checked
    public String password;
    public String autologin;
    public List<AreaCode> phonecode;
    // the raw phonecode JSON as it arrived
    private String areaCodeJson;
    // guest, Google and Facebook buttons of the chooser, in the server's order
    public List<ThirdLoginInfo> thirdLoginInfoList = new ArrayList<>();
    // logon kind 2 offered: login with an account of this SDK (email or phone)
    public boolean foyoVip;

    public void setAreaCodeJson(String areaCodeJson) {
        this.areaCodeJson = areaCodeJson;
    }

    /**
     * The user agreement: state "1" means its checkbox starts checked; url is the page it opens.
     */
    public static class Agreement {
        public String state;
        public String url;
    }
}
