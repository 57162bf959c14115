/*
 * Builds the absolute endpoint URLs for the account, payment, client-init and SMS calls, plus a
 * separate set for tracking, by joining a static base URL with fixed relative paths. Each getter
 * concatenates at call time, so after a setter call every later URL uses the new host, while
 * strings fetched earlier keep the old one. The setters ignore an empty string and add a trailing
 * slash when it is missing, so that the relative paths, which carry no leading slash, join with
 * exactly one separator. UrlPaths and TrackingUrls each hold their own base URL, so changing one
 * leaves the other unchanged.
 */
package com.melretec.ossdk.agent.account;

public final class ApiUrls {

    public static final class UrlPaths {
        /**
         * Shared by every getter in UrlPaths. Because the field is public and non-final, assigning
         * it directly skips the slash handling done by setBaseUrl.
         */
        public static String baseUrl = "https://api.game-sdk.example/";

        @SuppressWarnings("unused")
        public static void setBaseUrl(final String url) {
            // An empty argument leaves the current base unchanged instead of producing host-less
            // URLs.
            if (!"".equals(url)) {
                baseUrl = url;
                if(!url.substring(url.length() - 1).equals("/")) {
                    baseUrl = baseUrl + "/";
                }
            }
        }

        /**
         * Returns the current value, which is the default until setBaseUrl or a direct assignment
         * replaces it.
         */
        public static String getBaseUrl() {
            return baseUrl;
        }

        /**
         * These paths are relative and have no leading slash; they depend on baseUrl ending in "/"
         * to form a valid URL.
         */
        private static String quickLoginPath = "user/sdk/v1/quick_login";
        private static String bindPath = "user/sdk/v1/bind";
        private static String regPath = "user/sdk/v1/reg";
        private static String loginPath = "user/sdk/v1/login";
        private static String ckLoginPath = "user/sdk/v1/cklogin";
        private static String pwdModifyPath = "user/sdk/v1/pwd_modify";
        private static String pwdResetPath = "user/sdk/v1/pwd_reset";
        private static String emailAuthPath = "user/sdk/v1/email_auth";
        private static String authLoginPath = "user/sdk/v1/auth_login";
        private static String agreementUrl = "https://www.game-sdk.example/agreement.html";

        public static String getQuickLoginUrl() {
            return baseUrl + quickLoginPath;
        }

        public static String getRegUrl() {
            return baseUrl + regPath;
        }

        public static String getLoginUrl() {
            return baseUrl + loginPath;
        }

        public static String getCkLoginUrl() {
            return baseUrl + ckLoginPath;
        }

        public static String getPwdResetUrl() {
            return baseUrl + pwdResetPath;
        }

        public static String getAuthLoginUrl() {
            return baseUrl + authLoginPath;
        }

        private static String floatingPath = "floating/";

        public static String getFloatingUrl() {
            return baseUrl + floatingPath;
        }

        private static String orderPath = "pay/sdk/v1/order";

        public static String getOrderUrl() {
            return baseUrl + orderPath;
        }

        private static String notifyPath = "pay/sdk/v1/notify";

        public static String getNotifyUrl() {
            return baseUrl + notifyPath;
        }

        private static String queryPath = "pay/sdk/v1/query";

        private static String initPath = "client/sdk/v1/init";

        public static String getInitUrl() {
            return baseUrl + initPath;
        }

        private static String smsCodeSendPath = "user/sdk/v1/sms_code_send";

        public static String getSmsCodeSendUrl() {
            return baseUrl + smsCodeSendPath;
        }

        private static String smsCodeVerifyPath = "user/sdk/v1/sms_code_verify";

        public static String getSmsCodeVerifyUrl() {
            return baseUrl + smsCodeVerifyPath;
        }

        private static String mobilePath = "user/sdk/v1/mobile";

        public static String getMobileUrl() {
            return baseUrl + mobilePath;
        }

        private static String smsLoginPath = "user/sdk/v1/sms_login";

        private static String bindMobilePath = "user/sdk/v1/bindmobile";

        private static String pwdResetMobilePath = "user/sdk/v1/pwd_reset_mobile";

        public static String getPwdResetMobileUrl() {
            return baseUrl + pwdResetMobilePath;
        }
    }

    public static final class TrackingUrls {
        /**
         * Independent of UrlPaths.baseUrl; the tracking getters read only this field.
         */
        public static String baseUrl = "https://stats.game-sdk.example/";

        @SuppressWarnings("unused")
        public static void setTrackingBaseUrl(final String url) {
            if (!"".equals(url)) {
                baseUrl = url;
                if(!url.substring(url.length() - 1).equals("/")) {
                    baseUrl = baseUrl + "/";
                }
            }
        }

        /**
         * The tracking paths are written inline rather than held in fields; each one is appended
         * to the normalised tracking base.
         */
        public static String getClientUrl() {
            return baseUrl + "tj/sdk/v1/client";
        }

        public static String getCrashUrl() {
            return baseUrl + "tj/sdk/v1/crash";
        }

        public static String getAdmobUrl() {
            return baseUrl + "tj/sdk/v1/admob";
        }
    }
}
