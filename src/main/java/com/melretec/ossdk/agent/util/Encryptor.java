/*
 * Shifts each UTF-8 content byte by the secret's bytes, repeated cyclically, then Base64-encodes
 * the result and rewrites '/', '+' and '=' as _a, _b and _c.
 */
package com.melretec.ossdk.agent.util;

import java.io.UnsupportedEncodingException;

public final class Encryptor {
    public static String encodeWithKey(String content, String secret) {
        try {
            final byte[] srcBytes = content.getBytes("utf-8");
            final byte[] enBytes = new byte[srcBytes.length];
            final byte[] keyBytes = secret.getBytes();
            for (int i = 0; i < srcBytes.length; ++i) {
                // Byte addition wraps, so 0x7F plus 0x01 becomes (byte) 0x80. The key bytes repeat
                // with i % key length.
                enBytes[i] = (byte) (srcBytes[i] + keyBytes[i % keyBytes.length]);
            }
            String enCodeFormat = new String(Base64Utils.encode(enBytes));
            // Base64 output never contains '_', so each replacement can be told apart and mapped
            // back.
            enCodeFormat = enCodeFormat.replaceAll("\\/", "_a");
            enCodeFormat = enCodeFormat.replaceAll("\\+", "_b");
            enCodeFormat = enCodeFormat.replaceAll("\\=", "_c");
            return enCodeFormat;
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
