package com.melretec.ossdk.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import com.alibaba.mtl.log.f.a;
import com.melretec.ossdk.agent.util.Encryptor;
import com.melretec.ossdk.agent.util.ParamSigner;

import org.junit.Test;

import java.util.LinkedHashMap;
import java.util.Map;

/** Request signing and the rules the requests rest on: ParamSigner and Encryptor. */
public class SigningTest extends SdkTestBase {

    @Test
    public void requestAuthSignsDataWithTheSecretAndNothingWithoutAKey() {
        // MD5 of "datasecret", computed outside the SDK.
        assertEquals("a21a1b5854c01e2eceb4263ffdbc746f", new a("key", "secret", true).a("data"));
        assertNull(new a("key", null, true).a("data"));
        assertNull(new a(null, "secret", true).a("data"));
        assertNull(new a("key", "secret", true).a(null));
    }

    @Test
    public void paramSignerSignsSortedRawParamsWithTheKeyAndEncodesValues() throws Exception {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("ver", "v1");
        params.put("tm", "1");
        // MD5 of "tm=1&ver=v1K": keys sorted, whatever order the map gives.
        assertEquals("29fea00e5b603589888b66274e9a868a", ParamSigner.sign(params, "K"));
        params.clear();
        params.put("c", "");
        params.put("b", "é&");
        params.put("a", "x y");
        // MD5 of "a=x y&b=é&&c=K": the raw values are signed.
        assertEquals("6eb453ef72fb212d306d4ae5e8ded8cf", ParamSigner.sign(params, "K"));
        assertEquals("a=x+y&b=%C3%A9%26&c=", ParamSigner.encodeParams(params));
    }

    @Test
    public void encryptorAddsTheKeyBytewiseThenWritesUrlSafeBase64() {
        // 'a'+1, 'b'+1, 'c'+1 = "bcd" -> Base64 "YmNk".
        assertEquals("YmNk", Encryptor.encodeWithKey("abc", "\u0001"));
        // The key repeats: fc fb fc fb -> "/Pv8+w==", with / + = written as _a _b _c.
        assertEquals("_aPv8_bw_c_c", Encryptor.encodeWithKey("~~~~", "~}"));
        assertNotEquals(Encryptor.encodeWithKey("a=1&b=2", "K"), Encryptor.encodeWithKey("a=1&b=2", "L"));
    }
}
