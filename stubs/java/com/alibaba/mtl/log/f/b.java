// Small replacement for the interface of the Alibaba mtl log SDK's request signer (f.a), written for this project; not the library.
package com.alibaba.mtl.log.f;

public interface b {
    /** The app key. */
    String a();

    /** The signature of data, or null. */
    String a(String data);
}
