// Small replacement for NoHttp's StringRequest written for this project (not the library): the body read as UTF-8 text.
package com.yanzhenjie.nohttp.rest;

import com.yanzhenjie.nohttp.RequestMethod;

import java.nio.charset.StandardCharsets;

public class StringRequest extends Request<String> {
    public StringRequest(String url, RequestMethod method) {
        super(url, method);
    }

    @Override
    public String parseResponse(byte[] body) {
        return new String(body, StandardCharsets.UTF_8);
    }
}
