/*
 * Sends analytics events to tracking endpoints over one shared NoHttp queue. reportStatistic and
 * reportAdStatistic each collect user, role, device and ad fields into a sorted map. They encode
 * it with ParamSigner and Encryptor into one "transdata" query value and hand a low-priority GET
 * to sendRequest. sendRequest checks connectivity first, then attaches a separately encoded
 * Sdk-Param header and, when HttpDNS is on, a Host header before queueing. Replies are only
 * checked for a non-200 status, which is logged.
 */
package com.melretec.ossdk.agent.account;

import android.os.Build;
import android.util.Log;

import com.melretec.ossdk.agent.FoyoOSSDK;
import com.melretec.ossdk.agent.manager.ConfigManager;
import com.melretec.ossdk.agent.model.FyosRoleInfo;
import com.melretec.ossdk.agent.model.UserInfo;
import com.melretec.ossdk.agent.ui.OSApplication;
import com.melretec.ossdk.agent.util.AccountUtil;
import com.melretec.ossdk.agent.util.CommonUtil;
import com.melretec.ossdk.agent.util.Config;
import com.melretec.ossdk.agent.util.DeviceInfo;
import com.melretec.ossdk.agent.util.Encryptor;
import com.melretec.ossdk.agent.util.LanguageUtil;
import com.melretec.ossdk.agent.util.NetworkUtil;
import com.melretec.ossdk.agent.util.ParamSigner;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.Priority;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.RequestQueue;
import com.yanzhenjie.nohttp.rest.Response;
import com.yanzhenjie.nohttp.rest.StringRequest;

import java.io.UnsupportedEncodingException;
import java.util.TreeMap;

public class EventReporter {
    /**
     * volatile so the double-checked locking in getInstance never hands another thread a partly
     * built instance.
     */
    private static volatile EventReporter instance = null;
    private RequestQueue requestQueue;

    private EventReporter() {
        // The NoHttp queue is created with a thread pool size of 5, and every report goes through
        // this one queue.
        requestQueue = NoHttp.newRequestQueue(5);
    }

    public static EventReporter getInstance() {
        if (instance == null) {
            synchronized (EventReporter.class) {
                // The second null check inside the lock stops two threads that both saw null from
                // each creating an instance.
                if (instance == null) {
                    instance = new EventReporter();
                }
            }
        }
        return instance;
    }

    private static String buildSdkParam() {
        // The TreeMap keeps keys sorted, so the map is passed to encodeParams in a fixed key order.
        TreeMap<String, String> params = new TreeMap<>();
        params.put("puid", DeviceInfo.getPuid());
        params.put("sdk_ver", "1.0");
        params.put("gid", Config.gameId);

        // Stays empty if encoding throws, so the header is then sent with an empty value.
        String sdkParam = "";
        try {
            sdkParam = Encryptor.encodeWithKey(ParamSigner.encodeParams(params), "YOUR_SDK_PARAM_KEY");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return sdkParam;
    }

    private <T> void sendRequest(final int cancelSign, final Request<T> request,
                                 final OnResponseListener listener) {
        // With no network the request is dropped: a toast is posted to the main thread and the
        // listener gets onFailed(0, null) at once, so listeners must accept a null Response.
        if (!NetworkUtil.isNetworkAvailable(OSApplication.sContext)) {
            FoyoOSSDK.getInstance().runOnMainThread(new NetErrorTask(), 0L);
            listener.onFailed(0, null);
        } else {
            // The header is rebuilt for every request, so it carries the puid and game id current
            // at send time.
            request.addHeader("Sdk-Param", buildSdkParam());
            request.setCancelSign(cancelSign);
            // Only when HttpDNS is enabled; the Host value comes from the base URL, not from the
            // request's own URL.
            if (ConfigManager.getInstance().isHttpDnsEnabled()) {
                String url = request.url();
                String baseURL = ApiUrls.UrlPaths.getBaseUrl();
                // Requests to tj/sdk/v1 keep their default Host header
                if (!url.contains("tj/sdk/v1")) {
                    request.addHeader("Host", CommonUtil.getHost(baseURL));
                }
            }
            // cancelSign also serves as the 'what' id passed back to the listener callbacks.
            requestQueue.add(cancelSign, request, listener);
        }
    }

    /**
     * roleInfo comes from the caller, unlike reportAdStatistic, which reads the stored role; a
     * null roleInfo or no current user leaves those fields as empty strings, and online is sent as
     * its decimal text.
     */
    public final void reportStatistic(String eventId, FyosRoleInfo roleInfo, int online) {
        String userId = "";
        String roleId = "", roleName = "", roleCreateTime = "", serverId = "", serverName = "", roleLevel = "", vipLevel = "";
        UserInfo userInfo = AccountUtil.getCurrentUser();
        if (userInfo != null) {
            userId = userInfo.getUserId();
        }
        if (roleInfo != null) {
            roleId = roleInfo.roleId;
            roleName = roleInfo.roleName;
            roleCreateTime = roleInfo.roleCreateTime;
            serverId = roleInfo.serverId;
            serverName = roleInfo.serverName;
            roleLevel = roleInfo.roleLevel;
            vipLevel = roleInfo.roleVipLevel;
        }
        // Seconds since the epoch as text, e.g. 12345678 ms gives "12345".
        String sec = System.currentTimeMillis() / 1000 + "";
        //参数
        TreeMap<String, String> params = new TreeMap<>();
        params.put("userid", userId);
        params.put("evt", eventId);
        params.put("puid", DeviceInfo.getPuid());
        params.put("gid", Config.gameId);
        params.put("sid", serverId);
        params.put("sname", serverName);
        params.put("roleid", roleId);
        params.put("rolename", roleName);
        params.put("role_create_time", roleCreateTime);
        params.put("level", roleLevel);
        params.put("vip", vipLevel);
        params.put("ver", "1.0");
        params.put("online", String.valueOf(online));
        params.put("_sv", Build.VERSION.RELEASE);
        params.put("_pm", Build.MODEL);
        params.put("_sr", DeviceInfo.getScreenSize());
        params.put("_nt", DeviceInfo.getNetworkType());
        params.put("_isp", DeviceInfo.getCarrier());
        params.put("tm", sec);
        params.put("language", LanguageUtil.getLanguageCode());

        String transData = "";
        try {
            // If encoding throws, transData stays "" and the request is still sent with an empty
            // transdata.
            transData = Encryptor.encodeWithKey(ParamSigner.encodeParams(params), "YOUR_TRANSDATA_KEY");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Request<String> statisticsRequest = new StringRequest(ApiUrls.TrackingUrls.getClientUrl(), RequestMethod.GET);
        statisticsRequest.add("transdata", transData);
        // Low priority lets other queued requests go ahead of these reports.
        statisticsRequest.setPriority(Priority.LOW);
        // Sign 85 tags these requests in the queue so they can be cancelled by that sign.
        sendRequest(85, statisticsRequest, new OnResponseListener() {
            @Override
            public final void onStart(int what) {
            }

            @Override
            public final void onSucceed(int what, Response response) {
                // A reply with any status other than 200 is only logged; nothing is retried.
                if (response.getHeaders().getResponseCode() != 200) {
                    Log.e("OSSDK", "reset requestStatistic fail!");
                }
            }

            @Override
            public final void onFailed(int what, Response response) {
            }

            @Override
            public final void onFinish(int what) {
            }
        });
    }

    /**
     * Role fields come from AccountUtil.getRoleInfo() instead of a parameter. The map drops level,
     * vip, role_create_time, ver and online but adds ad_unit and ad_ext; adExt is sent as given,
     * e.g. "" from banner events or the reward JSON from FoyoADManager.
     */
    public final void reportAdStatistic(String event, String adUnit, String adExt) {
        String userId = "", roleId = "", roleName = "", serverId = "", serverName = "";

        UserInfo userInfo = AccountUtil.getCurrentUser();
        if (userInfo != null) {
            userId = userInfo.getUserId();
        }

        FyosRoleInfo roleInfo = AccountUtil.getRoleInfo();
        if (roleInfo != null) {
            roleId = roleInfo.roleId;
            roleName = roleInfo.roleName;
            serverId = roleInfo.serverId;
            serverName = roleInfo.serverName;
        }

        String sec = System.currentTimeMillis() / 1000 + "";
        //参数
        TreeMap<String, String> params = new TreeMap<>();
        params.put("userid", userId);
        params.put("evt", event);
        params.put("puid", DeviceInfo.getPuid());
        params.put("gid", Config.gameId);
        params.put("sid", serverId);
        params.put("sname", serverName);
        params.put("roleid", roleId);
        params.put("rolename", roleName);
        params.put("ad_unit", adUnit);
        params.put("ad_ext", adExt);

        params.put("_sv", Build.VERSION.RELEASE);
        params.put("_pm", Build.MODEL);
        params.put("_sr", DeviceInfo.getScreenSize());
        params.put("_nt", DeviceInfo.getNetworkType());
        params.put("_isp", DeviceInfo.getCarrier());
        params.put("tm", sec);
        params.put("language", LanguageUtil.getLanguageCode());

        String transData = "";
        try {
            transData = Encryptor.encodeWithKey(ParamSigner.encodeParams(params), "YOUR_TRANSDATA_KEY");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Sent to the AdMob tracking URL under cancel sign 86, so ad reports and general reports
        // can be cancelled apart.
        Request<String> statisticsRequest = new StringRequest(ApiUrls.TrackingUrls.getAdmobUrl(), RequestMethod.GET);
        statisticsRequest.add("transdata", transData);
        statisticsRequest.setPriority(Priority.LOW);
        sendRequest(86, statisticsRequest, new OnResponseListener() {
            @Override
            public final void onStart(int what) {
            }

            @Override
            public final void onSucceed(int what, Response response) {
                if (response.getHeaders().getResponseCode() != 200) {
                    Log.e("OSSDK", "reset requestStatistic fail!");
                }
            }

            @Override
            public final void onFailed(int what, Response response) {
            }

            @Override
            public final void onFinish(int what) {
            }
        });
    }
}
