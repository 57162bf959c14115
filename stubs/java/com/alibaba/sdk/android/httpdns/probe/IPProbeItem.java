// Small replacement for Alibaba Cloud HTTPDNS's IPProbeItem written for this project (not the library): a host and port to probe.
package com.alibaba.sdk.android.httpdns.probe;

public class IPProbeItem {
    public final String host;
    public final int port;

    public IPProbeItem(String host, int port) {
        this.host = host;
        this.port = port;
    }
}
