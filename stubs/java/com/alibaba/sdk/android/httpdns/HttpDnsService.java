// Small replacement for Alibaba Cloud's HttpDnsService written for this project (not the library): resolves
// hosts with InetAddress on a background thread and answers from its cache.
package com.alibaba.sdk.android.httpdns;

import android.util.Log;

import com.alibaba.sdk.android.httpdns.probe.IPProbeItem;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class HttpDnsService {
    private final Map<String, String> cache = new ConcurrentHashMap<>();
    private final Set<String> pending = ConcurrentHashMap.newKeySet();
    private final ExecutorService resolver = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "HttpDns");
        thread.setDaemon(true);
        return thread;
    });
    private boolean logEnabled;

    HttpDnsService() {
    }

    public void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    // The settings below are taken and change nothing here: the cache is kept in memory without expiry,
    // lookups go through the system resolver, and nothing is probed or watched.
    public void setExpiredIPEnabled(boolean enabled) {
    }

    public void setHTTPSRequestEnabled(boolean enabled) {
    }

    public void setPreResolveAfterNetworkChanged(boolean enabled) {
    }

    public void setIPProbeList(List<IPProbeItem> items) {
    }

    public void setCachedIPEnabled(boolean enabled) {
    }

    public void setPreResolveHosts(ArrayList<String> hosts) {
        for (String host : hosts) {
            getIpByHostAsync(host);
        }
    }

    /** The cached IPv4 address of host, or null while it is still being looked up; an IP literal answers itself. */
    public String getIpByHostAsync(String host) {
        if (host == null || host.matches("\\d{1,3}(\\.\\d{1,3}){3}") || host.contains(":")) {
            return host;
        }
        String ip = cache.get(host);
        if (ip == null && pending.add(host)) {
            resolver.execute(() -> resolve(host));
        }
        return ip;
    }

    private void resolve(String host) {
        try {
            for (InetAddress address : InetAddress.getAllByName(host)) {
                if (address instanceof Inet4Address) {
                    cache.put(host, address.getHostAddress());
                    break;
                }
            }
        } catch (Exception e) {
            if (logEnabled) {
                Log.w("HttpDns", "resolve " + host + " failed: " + e);
            }
        } finally {
            pending.remove(host);
        }
        if (logEnabled) {
            Log.d("HttpDns", host + " -> " + cache.get(host));
        }
    }
}
