/*
 * A single shared client that sends account, payment and init requests through one NoHttp queue of
 * five threads. Each caller builds a POST whose URL has passed through transformUrl, signs a
 * TreeMap of form fields and hands the request to addRequest. addRequest adds the encoded
 * Sdk-Param header, a Host header when HTTPDNS is enabled, and the cancel sign. Replies reach
 * listeners, either the anonymous ones here or the callback classes in this package, and transport
 * failures end in onNetError's toast. requestGlobalConfig fills ConfigManager's GlobalBean and
 * static Config fields such as the single-login flag and the Google keys.
 */
package com.melretec.ossdk.agent.account;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.sdk.android.httpdns.HttpDns;
import com.alibaba.sdk.android.httpdns.HttpDnsService;
import com.alibaba.sdk.android.httpdns.probe.IPProbeItem;
import com.melretec.ossdk.agent.FoyoOSSDK;
import com.melretec.ossdk.agent.listener.OSCheckLoginListener;
import com.melretec.ossdk.agent.listener.OSFoyoInitListener;
import com.melretec.ossdk.agent.listener.OSLoginListener;
import com.melretec.ossdk.agent.listener.OSPayListener;
import com.melretec.ossdk.agent.listener.OSSwitchAccountListener;
import com.melretec.ossdk.agent.manager.ActivityStack;
import com.melretec.ossdk.agent.manager.AreaCode;
import com.melretec.ossdk.agent.manager.ConfigManager;
import com.melretec.ossdk.agent.manager.GlobalBean;
import com.melretec.ossdk.agent.model.LoginRequest;
import com.melretec.ossdk.agent.model.ThirdLoginInfo;
import com.melretec.ossdk.agent.model.UserInfo;
import com.melretec.ossdk.agent.ui.OS3LoginActivity;
import com.melretec.ossdk.agent.ui.OSApplication;
import com.melretec.ossdk.agent.ui.OSInitErrorActivity;
import com.melretec.ossdk.agent.util.AccountUtil;
import com.melretec.ossdk.agent.util.CommonUtil;
import com.melretec.ossdk.agent.util.Config;
import com.melretec.ossdk.agent.util.DeviceInfo;
import com.melretec.ossdk.agent.util.DialogUtil;
import com.melretec.ossdk.agent.util.Encryptor;
import com.melretec.ossdk.agent.util.ErrorLogger;
import com.melretec.ossdk.agent.util.LanguageUtil;
import com.melretec.ossdk.agent.util.NetworkUtil;
import com.melretec.ossdk.agent.util.ParamSigner;
import com.melretec.ossdk.agent.util.ResourceLib;
import com.melretec.ossdk.agent.util.SessionTracker;
import com.melretec.ossdk.agent.util.ToastUtil;
import com.google.pay.OrderParam;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.Priority;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.RequestQueue;
import com.yanzhenjie.nohttp.rest.Response;
import com.yanzhenjie.nohttp.rest.StringRequest;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServerApi {
    /**
     * Declared volatile so the double-checked locking in getInstance hands other threads a fully
     * built instance.
     */
    private static volatile ServerApi instance = null;
    /**
     * Created once in the constructor; addRequest is the only method that uses it.
     */
    private RequestQueue requestQueue;
    /**
     * Public so other code can reach the HTTPDNS service. preResolveBaseHost and transformUrl both
     * do nothing when it is null.
     */
    public HttpDnsService httpDns;
    private int retryCount = 0;

    private ServerApi() {
        // The argument is the queue's thread pool size, so at most five requests run at once.
        requestQueue = NoHttp.newRequestQueue(5);
        // 获取阿里云 HTTPDNS 服务
        httpDns = HttpDns.getService(OSApplication.sContext, "YOUR_HTTPDNS_ACCOUNT_ID");
        // 允许返回过期的ip
        httpDns.setExpiredIPEnabled(true);
        // debug 开关，打印更多调试信息
        httpDns.setLogEnabled(true);
        // 加密开关
        httpDns.setHTTPSRequestEnabled(true);
        // 设置预解析机制
        httpDns.setPreResolveAfterNetworkChanged(true);
        //设置预探测参数
        List<IPProbeItem> ipProbeItemList = new ArrayList<>();
        // Only the base URL's host is probed, on port 443, and the same host is pre-resolved
        // below; hosts from other URLs get no warm-up.
        IPProbeItem ipProbeItem = new IPProbeItem(CommonUtil.getHost(ApiUrls.UrlPaths.baseUrl), 443);
        ipProbeItemList.add(ipProbeItem);
        httpDns.setIPProbeList(ipProbeItemList);
        ArrayList<String> preResolveHosts = new ArrayList<String>(Arrays.asList(CommonUtil.getHost(ApiUrls.UrlPaths.baseUrl)));
        httpDns.setPreResolveHosts(preResolveHosts);
        // HTTPDNS本地缓存开关
        httpDns.setCachedIPEnabled(true);
    }

    /**
     * The unlocked read avoids synchronising on every call. The second check inside the lock stops
     * two threads that both saw null from each building a queue and an HTTPDNS setup.
     */
    public static ServerApi getInstance() {
        if (instance == null) {
            synchronized (ServerApi.class) {
                if (instance == null) {
                    instance = new ServerApi();
                }
            }
        }
        return instance;
    }

    /**
     * 提前解析BaseURL
     */
    public void preResolveBaseHost() {
        // The result is only logged. The call is useful because getIpByHostAsync starts the
        // service's lookup of the base host, so a later call from transformUrl can find an IP.
        if (httpDns == null) {
            return;
        }
        //主动触发解析一次api域名
        URL originUrl = null;
        try {
            originUrl = new URL(ApiUrls.UrlPaths.baseUrl);
            String host = originUrl.getHost();
            if (Config.debugEnabled) {
                Log.d("OSSDK", "originUrl host : " + host);
            }
            // 异步获取 host 对应的 IP
            String ip = httpDns.getIpByHostAsync(originUrl.getHost());
            // 如果ip不为null，则说明获取到了ip。
            if (ip != null) {
                if (Config.debugEnabled) {
                    Log.d("OSSDK", "firstTransformBaseHost Get IP: " + ip + " for host: " + originUrl.getHost() + " from HTTPDNS successfully!");
                }
            } else {
                // A null IP is always logged as an error, while a successful lookup is logged only
                // in debug mode.
                Log.e("OSSDK", "firstTransformBaseHost ip is null !");
            }
        } catch (MalformedURLException e) {
            // A malformed base URL is only printed, and nothing is resolved.
            e.printStackTrace();
        }
    }

    /**
     * 替换 URL 地址
     *
     * @param baseStr 原 URL 地址
     * @return 已替换后的 URL 地址
     */
    public String transformUrl(String baseStr) {
        // Without the service the URL is returned unchanged, even when the config enables HTTPDNS.
        if (httpDns == null) {
            return baseStr;
        }

        // When the config flag is off, the URL is not rewritten and only the debug log below runs.
        if (ConfigManager.getInstance().isHttpDnsEnabled()) {
            URL originUrl = null;
            try {
                originUrl = new URL(baseStr);
                String host = originUrl.getHost();
                if (Config.debugEnabled) {
                    Log.d("OSSDK", "originUrl host : " + host);
                }
                // 异步获取 host 对应的 IP
                String ip = httpDns.getIpByHostAsync(originUrl.getHost());
                // 如果ip不为null，则说明获取到了ip。
                if (ip != null) {
                    if (Config.debugEnabled) {
                        Log.d("OSSDK", "Get IP:" + ip + "  from HTTPDNS successfully!");
                    }
                    // 用 ip 替换 URL 中的 host
                    baseStr = baseStr.replaceFirst(originUrl.getHost(), ip);
                } else {
                    // With no IP available, the hostname stays in the URL and the request uses
                    // ordinary DNS resolution.
                    Log.e("OSSDK", "Get IP: is null .transformOriginUrl ip is null !");
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }
        if (Config.debugEnabled) {
            Log.d("OSSDK", "transform url : " + baseStr);
        }
        return baseStr;
    }

    /**
     * 创建一个请求头，所有接口都需要添加此请求头
     */
    private static String buildSdkParam() {
        // TreeMap keeps the four keys in sorted order (gid, language, puid, sdk_ver), so
        // encodeParams sees the same order on every call.
        Map<String, String> sdkMap = new TreeMap<String, String>();
        sdkMap.put("puid", DeviceInfo.getPuid());
        sdkMap.put("sdk_ver", "1.0");
        sdkMap.put("gid", Config.gameId);
        sdkMap.put("language", LanguageUtil.getLanguageCode());

        String sdkStr = null;
        try {
            // The sorted fields are encoded and then passed to Encryptor with a fixed key string;
            // the result becomes the Sdk-Param header.
            sdkStr = Encryptor.encodeWithKey(ParamSigner.encodeParams(sdkMap), "H:2ROiSoO14XQdAn6:$");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            // On an encoding failure the header is sent with an empty value and the request still
            // goes out.
            sdkStr = "";
        }
        return sdkStr;
    }

    /**
     * 添加网络请求
     */
    public <T> void addRequest(int cancelSign, Request<T> request, OnResponseListener listener) {
        // With no connectivity, onFailed is called at once with what 0 and a null response.
        // onStart and onFinish are not called on this path, so a caller's dialog is never shown,
        // and the request is never queued.
        if (!NetworkUtil.isNetworkAvailable(OSApplication.sContext)) {
            listener.onFailed(0, null);
            return;
        }
        // Rebuilt for each request, so the language and other fields reflect the values at send
        // time.
        request.addHeader("Sdk-Param",buildSdkParam());
        // The same number serves as the cancel sign and as the what value the queue passes back to
        // the listener. The login requests share 19, the login check uses 20, pay verification 33
        // and init 35.
        request.setCancelSign(cancelSign);
        if (ConfigManager.getInstance().isHttpDnsEnabled()) {
            String baseURL = ApiUrls.UrlPaths.getBaseUrl();
            String url = request.url();
            if (Config.debugEnabled) {
                Log.d("OSSDK", "add Host baseURk : " + baseURL);
            }
            // tj/sdk/v1 的请求不添加 Host 头
            if (!url.contains("tj/sdk/v1")) {
                // transformUrl may have put an IP in place of the host, so the real hostname from
                // the base URL is sent for the server to match. The header is added whenever the
                // flag is on, whether or not an IP was substituted. Requests to the tj/sdk/v1 path
                // never get it.
                request.addHeader("Host", CommonUtil.getHost(baseURL));
            }
        }
        requestQueue.add(cancelSign, request, listener);
    }

    /**
     * 请求用户信息接口
     */
    public void requestAccountLogin(final Activity activity, Request<String> request, final String password, final boolean savePassword, final int loginType) {

        // Created here but shown only when the queue calls onStart.
        final Dialog dialog = DialogUtil.createLoadingDialog(activity, activity.getString(ResourceLib.getStringId("fyos_login")));

        // The request arrives fully built, so its URL and its signed fields come from the caller.
        addRequest(19, request, new OnResponseListener() {
            @Override
            public void onStart(int what) {
                DialogUtil.showDialog(dialog);
            }

            @Override
            public void onSucceed(int what, Response response) {
                String result = response.get().toString();
                ApiResponse apiResponse = new ApiResponse(result);
                // A success code with no data object is still reported as a failed login, by its
                // code.
                if (apiResponse.isSuccess()) {
                    JSONObject responseObject = apiResponse.data;
                    if (responseObject == null) {
                        ErrorCodes.notifyLoginFailure(apiResponse.code);
                        return;
                    }
                    UserInfo userInfo = new UserInfo();
                    userInfo.setUserId(responseObject.optString("userid"));
                    // If the user opted out of saving, an empty password is stored instead of the
                    // typed one.
                    if (savePassword) {
                        userInfo.setPassword(password);
                    } else {
                        userInfo.setPassword("");
                    }
                    userInfo.setToken(responseObject.optString("token"));
                    userInfo.setEmail(responseObject.optString("email"));
                    userInfo.setEmailState(responseObject.optString("email_status"));
                    userInfo.setNickName(responseObject.optString("nickname"));
                    userInfo.setUserType(responseObject.optString("utype"));
                    userInfo.setAutoLogin(responseObject.optString("auto_login"));
                    userInfo.setUnionid(responseObject.optInt("unionid"));
                    // The record tag is the login type. Type 0 goes to the user records; type 1
                    // also stores the mobile number and area code and goes to the phone records.
                    // Any other type is kept only as a quick-login record.
                    userInfo.setTag(loginType);
                    //保存普通账号信息
                    if (loginType == 0) {
                        AccountUtil.addUserRecord(userInfo);
                    } else if (loginType == 1) { //保存手机账号信息
                        userInfo.setPhoneNum(responseObject.optString("mobile"));
                        userInfo.setAreaCode(responseObject.optString("phone_code"));
                        AccountUtil.addPhoneRecord(userInfo);
                    }
                    // Records are written, the current user saved and synced, statistic 105 sent,
                    // the session started and login success announced, all before the activity
                    // stack is closed.
                    AccountUtil.addQuickRecord(userInfo);
                    AccountUtil.saveCurrentUser(userInfo);
                    AccountUtil.syncUser(userInfo);
                    EventReporter.getInstance().reportStatistic("105", null, 0);
                    SessionTracker.start();
                    ErrorLogger.notifyLoginSuccess();
                    // The dialog is dismissed here, before finishAllActivities closes the stacked
                    // activities, rather than waiting for onFinish, which the queue calls after
                    // this method returns.
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    ActivityStack.finishAllActivities();
                } else {
                    // -2303 and -2301 get specific toasts and other codes get a generic retry
                    // text. In every case the mapped server message follows as a custom toast, so
                    // the user sees two messages.
                    if (apiResponse.code == -2303) {
                        ToastUtil.showToast(OSApplication.sContext.getString(ResourceLib.getStringId("fyos_email_not_exist")));
                    } else if (apiResponse.code == -2301) {
                        ToastUtil.showToast(OSApplication.sContext.getString(ResourceLib.getStringId("fyos_email_illegil")));
                    } else {
                        ToastUtil.showToast(OSApplication.sContext.getString(ResourceLib.getStringId("fyos_login_fail_retry")));
                    }
                    ToastUtil.showCustomToast(ErrorCodes.getErrorMessage(apiResponse.code));
                }
            }

            @Override
            public void onFailed(int what, Response response) {
                // Failure routing matches BindAccountCallback: the message goes to the listener
                // picked by OS3LoginActivity.loginType, then the network toast is shown.
                String message = "onFailed" + (response != null ? response.get() != null ? response.get().toString() : "o is null " : "response is null");
                OSLoginListener loginListener = FoyoOSSDK.getInstance().getLoginListener();
                if (OS3LoginActivity.loginType == 0) {
                    if (loginListener != null) {
                        loginListener.osLoginFail(message);
                    }
                } else {
                    OSSwitchAccountListener switchAccountListener = FoyoOSSDK.getInstance().getSwitchAccountListener();
                    if (switchAccountListener != null) {
                        switchAccountListener.osLoginFail(message);
                    }
                }
                onNetError();
            }

            @Override
            public void onFinish(int what) {
                DialogUtil.dismissDialog(dialog);
            }
        });
    }



    /**
     * 重新请求用户信息
     */
    public void requestLogin(Activity activity, String authid, String auth) {
        // The request time in whole seconds, e.g. 1234567 ms becomes "1234".
        String tm = System.currentTimeMillis() / 1000 + "";

        // The URL goes through transformUrl before the request is built, so any HTTPDNS IP is
        // fixed into it, and addRequest then adds the matching Host header.
        Request<String> request = new StringRequest(transformUrl(ApiUrls.UrlPaths.getLoginUrl()), RequestMethod.POST);
        Map<String, String> map = new TreeMap<String, String>();
        map.put("auth_id", authid);
        map.put("auth", auth);
        map.put("tm", tm);
        map.put("language", LanguageUtil.getLanguageCode());
        map.put("ver", "v1");
        // The sign is computed over the key-sorted fields and added as a separate field, so it is
        // not part of the map it signs. Each endpoint in this class uses its own fixed key string.
        String sign = ParamSigner.sign(map, "L:t4u61C80HxV8aOjkC:$");
        request.add("sign", sign);
        request.add(map);
        final Dialog dialog = DialogUtil.createLoadingDialog(activity, activity.getString(ResourceLib.getStringId("fyos_login")));
        addRequest(19, request, new OnResponseListener() {
            @Override
            public void onStart(int what) {
                DialogUtil.showDialog(dialog);
            }

            @Override
            public void onSucceed(int what, Response response) {
                if (Config.debugEnabled) {
                    Log.i("OSSDK", "requestLogin onSucceed result: " + response.get());
                }
                String result = response.get().toString();
                ApiResponse apiResponse = new ApiResponse(result);
                if (apiResponse.isSuccess()) {
                    UserInfo userInfo = new UserInfo();
                    userInfo.setUserId(apiResponse.getString("userid"));
                    userInfo.setToken(apiResponse.getString("token"));
                    userInfo.setEmail(apiResponse.getString("email"));
                    userInfo.setEmailState(apiResponse.getString("email_status"));
                    userInfo.setNickName(apiResponse.getString("nickname"));
                    userInfo.setUserType(apiResponse.getString("utype"));
                    userInfo.setAutoLogin(apiResponse.getString("auto_login"));
                    userInfo.setIsnew(apiResponse.getString("is_new"));
                    userInfo.setUnionid(apiResponse.getInt("unionid"));

                    // Only VIP users are added to records. An account with an email goes to the
                    // user records; otherwise a mobile number plus area code goes to the phone
                    // records. A VIP with neither, and any non-VIP, is saved only as current user.
                    if (userInfo.isVip()) {
                        String email = apiResponse.getString("email");
                        String mobile = apiResponse.data.optString("mobile");
                        String code = apiResponse.data.optString("phone_code");
                        if (!TextUtils.isEmpty(email)) {
                            AccountUtil.addUserRecord(userInfo);
                            AccountUtil.addQuickRecord(userInfo);
                        } else if (!TextUtils.isEmpty(mobile) && !TextUtils.isEmpty(code)) {
                            userInfo.setPhoneNum(mobile);
                            userInfo.setAreaCode(code);
                            AccountUtil.addPhoneRecord(userInfo);
                            AccountUtil.addQuickRecord(userInfo);
                        }
                    }
                    AccountUtil.saveCurrentUser(userInfo);
                    AccountUtil.syncUser(userInfo);
                    EventReporter.getInstance().reportStatistic("105", null, 0);
                    SessionTracker.start();

                } else {
                    // A rejected login still falls through to loginOrUpgrade below, just as a
                    // successful one does.
                    ToastUtil.showToast(ErrorCodes.getErrorMessage(apiResponse.code));
                }
                ErrorLogger.loginOrUpgrade(activity);
            }

            @Override
            public void onFailed(int what, Response response) {
                String message = "onFailed" + (response != null ? response.get() != null ? response.get().toString() : "o is null " : "response is null");
                OSLoginListener loginListener = FoyoOSSDK.getInstance().getLoginListener();
                if (OS3LoginActivity.loginType == 0) {
                    if (loginListener != null) {
                        loginListener.osLoginFail(message);
                    }
                } else {
                    OSSwitchAccountListener switchAccountListener = FoyoOSSDK.getInstance().getSwitchAccountListener();
                    if (switchAccountListener != null) {
                        switchAccountListener.osLoginFail(message);
                    }
                }
                onNetError();
            }

            @Override
            public void onFinish(int what) {
                DialogUtil.dismissDialog(dialog);
            }
        });
    }

    /**
     * 查询本地存储是否匹配接口
     */
    public void requestCheckLogin(final Context context, final String userID, String token, final String password, final int loginType, final OSCheckLoginListener checkListener) {
        String tm = System.currentTimeMillis() / 1000 + "";

        Request<String> request = new StringRequest(transformUrl(ApiUrls.UrlPaths.getCkLoginUrl()), RequestMethod.POST);
        // HIGHEST priority puts this check ahead of other requests waiting in the shared queue.
        request.setPriority(Priority.HIGHEST);

        Map<String, String> map = new TreeMap<String, String>();
        map.put("userid", userID);
        map.put("token", token);
        map.put("tm", tm);
        map.put("language", LanguageUtil.getLanguageCode());
        map.put("ver", "v1");
        String sign = ParamSigner.sign(map, "C:Y9hyjwngIpVWZRh:$");
        request.add("sign", sign);
        request.add(map);
        final Dialog dialog = DialogUtil.createLoadingDialog(context, context.getString(ResourceLib.getStringId("fyos_login")));

        addRequest(20, request, new OnResponseListener() {
            @Override
            public void onStart(int what) {
                DialogUtil.showDialog(dialog);
            }

            @Override
            public void onSucceed(int what, Response response) {
                // Only 200 replies are parsed; any other status counts as a failed check.
                int status = response.getHeaders().getResponseCode();
                if (status == 200) {
                    String result = response.get().toString();
                    ApiResponse apiResponse = new ApiResponse(result);
                    if (apiResponse.isSuccess()) {
                        UserInfo userInfo = new UserInfo();
                        userInfo.setUserId(apiResponse.getString("userid"));
                        userInfo.setToken(apiResponse.getString("token"));
                        userInfo.setEmail(apiResponse.getString("email"));
                        userInfo.setEmailState(apiResponse.getString("email_status"));
                        userInfo.setNickName(apiResponse.getString("nickname"));
                        userInfo.setUserType(apiResponse.getString("utype"));
                        userInfo.setAutoLogin(apiResponse.getString("auto_login"));
                        userInfo.setIsnew(apiResponse.getString("is_new"));
                        userInfo.setUnionid(apiResponse.getInt("unionid"));
                        // The password and login type come from the caller, not the server.
                        // quickLogin is set true on a successful check and set back to false on a
                        // rejected one below.
                        userInfo.setPassword(password);
                        userInfo.setTag(loginType);
                        userInfo.setQuickLogin(true);
                        // Records are added only for VIP users, and only for login types 0 and 1;
                        // other types are saved only as current user.
                        if (userInfo.isVip()) {
                            if (loginType == 0) {
                                AccountUtil.addUserRecord(userInfo);
                                AccountUtil.addQuickRecord(userInfo);
                            } else if (loginType == 1) {
                                userInfo.setPhoneNum(apiResponse.data.optString("mobile"));
                                userInfo.setAreaCode(apiResponse.data.optString("phone_code"));
                                AccountUtil.addPhoneRecord(userInfo);
                                AccountUtil.addQuickRecord(userInfo);
                            }
                        }
                        AccountUtil.saveCurrentUser(userInfo);
                        AccountUtil.syncUser(userInfo);
                        //通知游戏登录成功
                        LoginRequest loginRequest = new LoginRequest();
                        loginRequest.uid = userInfo.getUserId();
                        loginRequest.nickName = userInfo.getNickName();
                        loginRequest.token = userInfo.getToken();
                        // extra is a one-field JSON string, e.g. {"isVisitor":true} for a visitor.
                        loginRequest.extra = "{\"isVisitor\":" + userInfo.isVisitor() + "}";
                        SessionTracker.start();
                        if (checkListener != null) {
                            checkListener.checkSuccess(loginRequest);
                        }
                    } else { //请求失败
                        // A rejection clears quickLogin on the stored current user, which need not
                        // be the userID that was checked.
                        UserInfo userInfo = AccountUtil.getCurrentUser();
                        if (userInfo != null) {
                            userInfo.setQuickLogin(false);
                            AccountUtil.saveCurrentUser(userInfo);
                        }
                        if (checkListener != null) {
                            checkListener.checkFailed();
                        }
                        //当前用户已经冻结
                        if (apiResponse.code == -2215) {
                            // Only -2215 gets a toast; other rejection codes show nothing here.
                            ToastUtil.showToast(ErrorCodes.getErrorMessage(apiResponse.code));
                        }
                        if (loginType == 4) {
                            // For login type 4 the failure is also reported by code; other types
                            // rely on checkFailed alone.
                            ErrorCodes.notifyLoginFailure(apiResponse.code);
                        }
                    }
                } else if (checkListener != null) {
                    // A non-200 status reaches only the check listener, with no toast and no
                    // login-listener call.
                    checkListener.checkFailed();
                }
            }

            @Override
            public void onFailed(int what, Response response) {
                // A transport failure tells the check listener first, then the login or
                // switch-account listener, and then shows the network toast.
                if (checkListener != null) {
                    checkListener.checkFailed();
                }
                String message = "onFailed  = " + (response != null ? response.get() != null ? response.get().toString() : "o is null " : "response is null");

                OSLoginListener loginListener = FoyoOSSDK.getInstance().getLoginListener();
                if (OS3LoginActivity.loginType == 0) {
                    if (loginListener != null) {
                        loginListener.osLoginFail(message);
                    }
                } else {
                    OSSwitchAccountListener switchAccountListener = FoyoOSSDK.getInstance().getSwitchAccountListener();
                    if (switchAccountListener != null) {
                        switchAccountListener.osLoginFail(message);
                    }
                }
                onNetError();
            }

            @Override
            public void onFinish(int what) {
                DialogUtil.dismissDialog(dialog);
            }
        });
    }

    /**
     * 在主线程提示网络错误
     */
    final void onNetError() {
        // Posted to the main-thread runner with a 0 ms delay, so the toast can be requested from
        // any thread, including the callback classes in this package that call this method.
        FoyoOSSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public final void run() {
                ToastUtil.showToast(OSApplication.sContext.getString(ResourceLib.getStringId("fyos_net_error")));
            }
        }, 0L);
    }

    /**
     * 从购买数据中取出 developerPayload
     */
    private static String parseDeveloperPayload(String purchaseData) {
        try {
            // optString yields "" when the field is absent, and a JSON parse failure also returns
            // "".
            return new JSONObject(purchaseData).optString("developerPayload");
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 将支付结果转换为 JSON 格式的凭据
     */
    private static String toReceiptJson(OrderParam orderParam) {
        // Bundles the five purchase fields from the billing result into one JSON string. If a put
        // throws, the fields added before it are still returned.
        JSONObject receipt = new JSONObject();
        try {
            receipt.put("purchaseData", orderParam.purchaseData);
            receipt.put("dataSignature", orderParam.dataSignature);
            receipt.put("responseCode", orderParam.responseCode);
            receipt.put("resultCode", orderParam.resultCode);
            receipt.put("currBuyType", orderParam.currBuyType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return receipt.toString();
    }



    /**
     * 创建订单
     */

    public interface OrderCallback {
        /**
         * Receives the order id and goods id from the server's success body.
         */
        void onSuccess(String oid, String goodsId);

        /**
         * Receives a mapped server message, an HTTP status text or a transport failure reason.
         */
        void onError(String errorMsg);
    }

    /**
     * Google 支付验证
     */

    public interface SuccessCallback {
        /**
         * Called only when the server confirms the purchase; every failure goes to the pay
         * listener instead.
         */
        void onSuccess();
    }

    //谷歌支付验证
    public void requestGooglePayVerify(Activity activity, OrderParam orderParam, SuccessCallback callback) {
        // The developerPayload carried inside the purchase data is sent as the oid field, next to
        // the receipt JSON.
        String responseData = parseDeveloperPayload(orderParam.purchaseData);
        String receipt = toReceiptJson(orderParam);

        String tm = System.currentTimeMillis() / 1000 + "";
        String url = ApiUrls.UrlPaths.getNotifyUrl();
        Request<String> request = new StringRequest(transformUrl(url), RequestMethod.POST);

        Map<String, String> map = new TreeMap<String, String>();
        map.put("receipt_data", receipt);
        map.put("oid", responseData);
        map.put("tm", tm);
        map.put("language", LanguageUtil.getLanguageCode());
        map.put("ver", "v1");
        String str = ParamSigner.sign(map, "N:a8arMWEhEMWNaPV:$");
        request.add("sign", str);
        request.add(map);
        final Dialog dialog = DialogUtil.createLoadingDialog(activity, activity.getString(ResourceLib.getStringId("fyos_order_sureing")));
        addRequest(33, request, new OnResponseListener() {
            @Override
            public void onStart(int what) {
                DialogUtil.showDialog(dialog);
            }

            @Override
            public void onSucceed(int what, Response response) {
                int status = response.getHeaders().getResponseCode();
                if (status == 200) {
                    if (Config.debugEnabled) {
                        Log.i("OSSDK", "request onSucceed result: " + response.get());
                    }
                    String result = response.get().toString();
                    ApiResponse apiResponse = new ApiResponse(result);
                    if (apiResponse.isSuccess()) {
                        if (callback != null) {
                            callback.onSuccess();
                        }
                    } else {
                        // The full body is logged and only the server's message text goes to the
                        // pay listener's onGpStatus. The SuccessCallback is not told of the
                        // failure.
                        Log.e("OSSDK", result);
                        String message = apiResponse.message;
                        OSPayListener inner = FoyoOSSDK.getInstance().getPayListener();
                        if (inner != null) {
                            inner.onGpStatus(message);
                        }
                    }
                } else {
                    OSPayListener inner = FoyoOSSDK.getInstance().getPayListener();
                    if (inner != null) {
                        // For example, status 503 reaches the pay listener as "inner err
                        // responseCode : 503".
                        inner.onGpStatus("inner err responseCode : " + status);
                    }
                }
            }

            @Override
            public void onFailed(int what, Response response) {

                OSPayListener inner = FoyoOSSDK.getInstance().getPayListener();
                if (inner != null) {
                    inner.onGpStatus("inner err:" + (response != null ? (response.get() != null ? response.get().toString() : "o is null ") : "response is null"));
                }
                onNetError();
            }

            @Override
            public void onFinish(int what) {
                DialogUtil.dismissDialog(dialog);
            }
        });
    }

    /**
     * 初始化接口
     */
    public void requestGlobalConfig(final Activity activity) {
        String tm = System.currentTimeMillis() / 1000 + "";

        Request<String> request = new StringRequest(transformUrl(ApiUrls.UrlPaths.getInitUrl()), RequestMethod.POST);
        Map<String, String> map = new TreeMap<String, String>();
        map.put("tm", tm);
        map.put("zoneid", Config.zoneId);
        map.put("language", LanguageUtil.getLanguageCode());
        map.put("developer_platform", "google");
        map.put("ver", "v1");
        map.put("sdk_ver", "1.0");
        map.put("gid_ver", CommonUtil.getGidVersion());
        map.put("gid", Config.gameId);

        String sign = ParamSigner.sign(map, "I:wQSa8txJCtVBE4h6M:$");
        request.add("sign", sign);
        request.add(map);
        // No dialog is used, so onStart and onFinish are empty and init runs without a loading
        // view.
        addRequest(35, request, new OnResponseListener() {
            @Override
            public void onStart(int what) {
            }

            @Override
            public void onSucceed(int what, Response response) {
                int status = response.getHeaders().getResponseCode();
                if (status == 200) {
                    String result = response.get().toString();
                    ApiResponse apiResponse = new ApiResponse(result);
                    if (apiResponse.isSuccess()) {
                        GlobalBean globalBean = new GlobalBean();
                        JSONObject responseObject = apiResponse.data;
                        // A success without data still produces a usable config. An empty
                        // area-code list and a default agreement are stored first, and every
                        // optString below then reads "" from the empty object.
                        if (responseObject == null) {
                            globalBean.phonecode = new ArrayList<>();
                            globalBean.agreement = new GlobalBean.Agreement();
                            ConfigManager.getInstance().setGlobalBean(globalBean);
                            // Read on as an empty config, so init is still reported complete.
                            responseObject = new JSONObject();
                        }
                        globalBean.apiDomain = responseObject.optString("api_domain");
                        globalBean.tjDomain = responseObject.optString("tj_domain");
                        globalBean.httpDns = responseObject.optString("http_dns");
                        // The agreement is replaced only when the server sends one; otherwise the
                        // bean keeps its existing value.
                        JSONObject agreementObject = responseObject.optJSONObject("agreement");
                        if (agreementObject != null) {
                            GlobalBean.Agreement agreement = new GlobalBean.Agreement();
                            agreement.state = agreementObject.optString("state");
                            agreement.url = agreementObject.optString("url");
                            globalBean.agreement = agreement;
                        }
                        globalBean.floating = responseObject.optString("floating");
                        globalBean.bindtips = responseObject.optString("bindtips");
                        globalBean.mobile = responseObject.optString("mobile");
                        globalBean.password = responseObject.optString("password");
                        globalBean.autologin = responseObject.optString("autologin");
                        JSONArray phoneCodes = responseObject.optJSONArray("phonecode");
                        // The raw phonecode text is kept as well as the parsed list; optString
                        // returns the array's JSON text.
                        globalBean.setAreaCodeJson(responseObject.optString("phonecode"));
                        // An absent or empty array leaves phonecode as it was already set. An
                        // entry that is not an object throws inside getJSONObject and is skipped.
                        if (phoneCodes != null && phoneCodes.length() != 0) {
                            globalBean.phonecode = new ArrayList<>();
                            for (int i = 0; i < phoneCodes.length(); i++) {
                                try {
                                    JSONObject code = phoneCodes.getJSONObject(i);
                                    if (code != null) {
                                        AreaCode areaCode = new AreaCode();
                                        areaCode.code = code.optString("code");
                                        areaCode.name = code.optString("name");
                                        globalBean.phonecode.add(areaCode);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        JSONArray logon = responseObject.optJSONArray("logon");
                        if (logon != null && logon.length() > 0) {
                            /**
                             * 1 表示游客登录
                             * 2 表示 foyo vip
                             * 101 表示 google
                             * 102 表示 Facebook
                             */
                            globalBean.thirdLoginInfoList.clear();
                            // Types 1, 101 and 102 each add an entry with its label and icon name,
                            // type 2 only sets foyoVip, and any other number is ignored. A
                            // non-numeric entry throws inside getInt and is skipped.
                            for (int i = 0; i < logon.length(); i++) {
                                try {
                                    int logonType = logon.getInt(i);
                                    if (logonType == 1 || logonType == 101 || logonType == 102) {
                                        ThirdLoginInfo info = new ThirdLoginInfo();
                                        if (logonType == 1) {
                                            info.loginName = ResourceLib.getStringFormResouse("fyos_guest");
                                            info.drawableTopName = "fyos_guest_left";
                                        }
                                        if (logonType == 101) {
                                            info.loginName = ResourceLib.getStringFormResouse("fyos_google");
                                            info.drawableTopName = "fyos_google_left";
                                        }
                                        if (logonType == 102) {
                                            info.loginName = ResourceLib.getStringFormResouse("fyos_facebook");
                                            info.drawableTopName = "fyos_facebook_left";
                                        }
                                        globalBean.thirdLoginInfoList.add(info);
                                    }

                                    if (logonType == 2) {
                                        globalBean.foyoVip = true;
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        // Single-login mode needs exactly one third-party entry and no VIP login.
                        // For example, logon [101] sets it, while [101, 2] and [2] do not. This
                        // method only ever sets the flag to true.
                        if (globalBean.thirdLoginInfoList.size() == 1 && !globalBean.foyoVip) {
                            //仅有一种登录方式
                            Config.singleLoginMode = true;
                        }
                        //解析google秘钥
                        JSONObject developerInfo = responseObject.optJSONObject("developer_platform");
                        if (developerInfo != null) {
                            JSONObject googleInfo = developerInfo.optJSONObject("google");
                            if (googleInfo != null) {
                                // The client id and public key are assigned to static Config
                                // fields before saveGooglePayKey and initGoogleSignIn run.
                                Config.googleClientId = googleInfo.optString("client_id");
                                if (Config.debugEnabled) {
                                    Log.d("OSSDK", "google loginKey = " + Config.googleClientId);
                                }
                                Config.googlePublicKey = googleInfo.optString("public_key");
                                AccountUtil.saveGooglePayKey();
                                AccountUtil.initGoogleSignIn();
                            }
                        }
                        // The bean is stored before the init listener and the status listener
                        // (status 8) are told that init is complete.
                        ConfigManager.getInstance().setGlobalBean(globalBean);
                        OSFoyoInitListener initListener = FoyoOSSDK.getInstance().getOsFoyoInitListener();
                        if (initListener != null) {
                            initListener.onSuccess();
                        }
                        if (FoyoOSSDK.getInstance().getInitStatusListener() != null) {
                            FoyoOSSDK.getInstance().getInitStatusListener().callbackStatus(8, "init complete");
                        }
                        // 加载完成后关闭 initFailActivity
                        if (activity instanceof OSInitErrorActivity) {
                            // When init was retried from the error page, that page is closed once
                            // the config has loaded.
                            ActivityStack.finishActivity(OSInitErrorActivity.class);
                        }
                    } else {
                        if (initFailHandler != null) {
                            // A server rejection opens the init error page through
                            // initFailHandler, as a bad status or a transport failure does below.
                            initFailHandler.onInitFailed(activity);
                        }
                        Log.e("OSSDK", result);
                    }
                } else {
                    // 网络错误 弹出初始化失败页面
                    if (initFailHandler != null) {
                        initFailHandler.onInitFailed(activity);
                    }
                }
            }

            @Override
            public void onFailed(int what, Response response) {
                // 网络错误 弹出初始化失败页面
                if (initFailHandler != null) {
                    initFailHandler.onInitFailed(activity);
                }
            }

            @Override
            public void onFinish(int what) {
            }
        });
    }

    // ---------------- 初始化失败页面回调处理
    public interface InitFailHandler {
        /**
         * Receives the activity that started the init request.
         */
        void onInitFailed(Context context);
    }

    /**
     * The default handler starts the init error activity from the given context and logs. This
     * class never replaces it, so each init failure here goes through it.
     */
    private static InitFailHandler initFailHandler = new InitFailHandler() {
        @Override
        public final void onInitFailed(Context context) {
            Intent intent = new Intent(context, OSInitErrorActivity.class);
            context.startActivity(intent);
            String message = "initFailed !";
            Log.e("OSSDK", message);
        }
    };

    // ---------------- 请求结果回调

    public interface ResultCallback {
        /**
         * Success carries no data.
         */
        void onSuccess();

        /**
         * Receives a mapped server message, a fixed network message or the raw transport reason.
         */
        void onFailure(String error);
    }

    // ---------------- 短信验证码回调

    public interface SmsCallback {
        /**
         * Receives the serial from the success body; it may be empty.
         */
        void onSuccess(String serial);

        void onFailure(String error);
    }


}
