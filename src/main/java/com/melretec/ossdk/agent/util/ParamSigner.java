package com.melretec.ossdk.agent.util;

import com.alibaba.mtl.log.e.j;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;

/**
 * Signs request parameters and builds the encoded parameter strings the requests carry.
 */
public final class ParamSigner {

    /**
     * The hex digest of the params in key order, joined as k1=v1&k2=v2 with the raw values, with
     * the key appended: e.g. {tm=1, ver=v1} and "K" sign "tm=1&ver=v1K".
     */
    public static String sign(Map<String, String> params, String key) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : new TreeMap<>(params).entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(entry.getKey()).append('=').append(entry.getValue());
        }
        sb.append(key);
        return j.a(j.c(sb.toString().getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * The params in key order as k1=v1&k2=v2, each value URL-encoded as UTF-8.
     */
    public static String encodeParams(Map<String, String> params) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : new TreeMap<>(params).entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(entry.getKey()).append('=').append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }
        return sb.toString();
    }

    /**
     * The password as it is sent: its hex digest, so the plain text never leaves the device.
     */
    public static String encodePassword(String pwd) {
        return j.a(j.c(pwd.getBytes(StandardCharsets.UTF_8)));
    }
}
