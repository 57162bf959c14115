package com.melretec.ossdk.agent.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public final class Base64Utils {

    private static final Base64Encoder encoder = new Base64Encoder();

    public static byte[] encode(byte[] data) {
        final int l = (data.length + 2) / 3 * 4;
        final ByteArrayOutputStream out = new ByteArrayOutputStream(l);
        try {
            encoder.encodeTo(data, data.length, out);
        } catch (IOException e) {
            throw new RuntimeException("exception encoding base64 string: " + e);
        }
        return out.toByteArray();
    }
}
