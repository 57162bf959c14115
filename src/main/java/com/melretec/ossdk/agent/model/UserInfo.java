package com.melretec.ossdk.agent.model;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * One account as the server sent it and as AccountUtil keeps it (the record lists are stored
 * serialized). One account is one user id: equals and hashCode use userId only, so the record
 * lists find an account again whatever else changed.
 */
public class UserInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private String userId;
    /**
     * The password as typed, kept only when the user chose to remember it; "" otherwise.
     */
    private String password;
    private String token;
    private String email;
    private String emailState;
    private String nickName;
    /**
     * The account kind the server sent as utype, with the codes of the logon kinds: "1" guest,
     * "2" account of this SDK (VIP), "101" Google, "102" Facebook.
     */
    private String userType;
    private String autoLogin;
    private int unionid;
    private String isnew;
    /**
     * The login kind the account came through: 0 email account, 1 phone account (the token check
     * of FoyoOSSDK.login records 4).
     */
    private int tag;
    private String phoneNum;
    private String areaCode;
    /**
     * Quick login is allowed until a token check of this account fails.
     */
    private boolean quickLogin = true;

    /**
     * An account of this SDK (email or phone), as the server's utype says.
     */
    public boolean isVip() {
        return "2".equals(userType);
    }

    /**
     * A guest: the server named the guest kind, or named none, as the quick_login reply does.
     */
    public boolean isVisitor() {
        return TextUtils.isEmpty(userType) || "1".equals(userType);
    }

    /**
     * True when a password was kept for this account.
     */
    public boolean isRememberPwd() {
        return !TextUtils.isEmpty(password);
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setEmailState(String emailState) {
        this.emailState = emailState;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public void setAutoLogin(String autoLogin) {
        this.autoLogin = autoLogin;
    }

    public void setUnionid(int unionid) {
        this.unionid = unionid;
    }

    public void setIsnew(String isnew) {
        this.isnew = isnew;
    }

    public int getTag() {
        return tag;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    public String getAreaCode() {
        return areaCode;
    }

    public void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
    }

    public boolean isQuickLogin() {
        return quickLogin;
    }

    public void setQuickLogin(boolean quickLogin) {
        this.quickLogin = quickLogin;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof UserInfo)) {
            return false;
        }
        return TextUtils.equals(userId, ((UserInfo) o).userId);
    }

    @Override
    public int hashCode() {
        return userId == null ? 0 : userId.hashCode();
    }
}
