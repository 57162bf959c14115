/*
 * Holds an app key, a secret and an enabled flag. a(String) appends the secret to the data, passes
 * the bytes through j.c and then j.a, and returns the result.
 */
package com.alibaba.mtl.log.f;

import com.alibaba.mtl.log.e.i;
import com.alibaba.mtl.log.e.j;

public final class a implements b {
    private String b = null;
    public boolean a = false;
    private String c = null;

    public a(String appKey, String secret, boolean enabled) {
        this.b = appKey;
        this.c = secret;
        this.a = enabled;
    }

    public final String a() {
        return this.b;
    }

    /**
     * Returns null, after logging, when the key or the secret is null. Null data with both set is
     * returned unchanged.
     */
    public final String a(String data) {
        if ((this.b != null) && (this.c != null)) {
            if (data != null) {
                data = j.a(j.c((data + this.c).getBytes()));
            }
            return data;
        }
        i.a("BaseRequestAuth", "There is no appkey,please check it!");
        return null;
    }

}
