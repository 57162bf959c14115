package com.melretec.ossdk.agent.util;

import java.io.IOException;
import java.io.OutputStream;

public final class Base64Encoder {

    protected final byte[] alphabet = new byte[] { 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R',
            'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z', 'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'i', 'j', 'k', 'l', 'm', 'n', 'o', 'p', 'q', 'r',
            's', 't', 'u', 'v', 'w', 'x', 'y', 'z', '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', '+', '/' };

    protected byte paddingByte = (byte) '=';

    protected final byte[] decodeTable = new byte[128];

    public Base64Encoder() {
        initDecodeTable();
    }

    private void initDecodeTable() {
        for (int i = 0; i < alphabet.length; i++) {
            decodeTable[alphabet[i]] = (byte) i;
        }

    }

    public final int encodeTo(byte[] data, int length, OutputStream out) throws IOException {
        int bits6 = 0;

        // number of bytes left over after the full triples, they need padding
        final int d64 = length % 3;

        // number of bytes covered by full triples
        final int dChar = length - d64;

        // octet 0, octet 1, octet 2
        int o0, o1, o2;

        // process all octets in triples first
        for (int i = 0; i < dChar; i += 3) {
            // get the octet
            o0 = ((int) data[i + 0] & 0xff);
            o1 = ((int) data[i + 1] & 0xff);
            o2 = ((int) data[i + 2] & 0xff);

            // the first char - the upper 6 bits of octet0
            bits6 = (o0 >>> 2) & 0x3f;
            out.write(alphabet[bits6]);

            // the second char - the lower 2 bits of octet0 + upper 4 bits of octet1
            bits6 = (o0 << 4 | o1 >>> 4) & 0x3f;
            out.write(alphabet[bits6]);

            // the third char - the lower 4 bits of octet1 + upper 2 bits of octet2
            bits6 = (o1 << 2 | o2 >>> 6) & 0x3f;
            out.write(alphabet[bits6]);

            // the forth char - the lower 6 bits of octet2
            bits6 = o2 & 0x3f;
            out.write(alphabet[bits6]);
        }

        switch (d64) {
        case 1: // 1 byte left, 2 paddingByte
            o0 = ((int) data[dChar + 0] & 0xff);

            // the first char - the upper 6 bits of octet0
            bits6 = (o0 >>> 2) & 0x3f;
            out.write(alphabet[bits6]);

            // the second char - the lower 2 bits of octet0
            bits6 = (o0 << 4) & 0x3f;
            out.write(alphabet[bits6]);

            out.write(paddingByte);
            out.write(paddingByte);

            break;

        case 2: // 2 bytes left, 1 paddingByte
            o0 = ((int) data[dChar + 0] & 0xff);
            o1 = ((int) data[dChar + 1] & 0xff);

            // the first char - the upper 6 bits of octet0
            bits6 = (o0 >>> 2) & 0x3f;
            out.write(alphabet[bits6]);

            // the second char - the lower 2 bits of octet0 + upper 4 bits of octet1
            bits6 = (o0 << 4 | o1 >>> 4) & 0x3f;
            out.write(alphabet[bits6]);

            // the third char - the lower 4 bits of octet1 + zero paddingByte
            bits6 = (o1 << 2) & 0x3f;
            out.write(alphabet[bits6]);

            out.write(paddingByte);

            break;

        default:
            break;
        }

        final int chars = ((length / 3) * 4) + (d64 == 0 ? 0 : 4);
        return chars;
    }
}
