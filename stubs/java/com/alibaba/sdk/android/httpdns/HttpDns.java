// Small replacement for Alibaba Cloud's HTTPDNS SDK written for this project (not the library): hands out the one resolver.
package com.alibaba.sdk.android.httpdns;

import android.content.Context;

public final class HttpDns {
    private static HttpDnsService service;

    public static synchronized HttpDnsService getService(Context context, String accountId) {
        if (service == null) {
            service = new HttpDnsService();
        }
        return service;
    }
}
