/*
 * Standard padded Base64 built on one shared Base64Encoder, whose decodeTable the decoder also
 * reads. LanguageUtil and Encryptor both use it.
 */
package com.melretec.ossdk.agent.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public final class Base64Utils {

    private static final Base64Encoder encoder = new Base64Encoder();

    public static byte[] encode(byte[] data) {
        // Rounds up to whole 4-character groups, so 5 bytes give (7/3)*4 = 8.
        final int l = (data.length + 2) / 3 * 4;
        final ByteArrayOutputStream out = new ByteArrayOutputStream(l);
        try {
            encoder.encodeTo(data, data.length, out);
        } catch (IOException e) {
            throw new RuntimeException("exception encoding base64 string: " + e);
        }
        return out.toByteArray();
    }

    public static byte[] decode(String data) {
        final ByteArrayOutputStream out = new ByteArrayOutputStream(data.length() / 4 * 3);
        int bits = 0, count = 0;
        for (int i = 0; i < data.length() && data.charAt(i) != '='; i++) {
            // Packs 6 bits per character and emits a byte whenever 8 are buffered, stopping at the
            // first '='. For example, "TQ==" gives 19 then 16, a 12-bit buffer, and one byte,
            // 0x4D. A character code of 128 or above indexes past the table and throws.
            bits = bits << 6 | encoder.decodeTable[data.charAt(i)];
            count += 6;
            if (count >= 8) {
                count -= 8;
                out.write(bits >> count & 0xff);
            }
        }
        return out.toByteArray();
    }
}
