/*
 * Parses a JSON server reply into a status code, message and optional "data" object, and reads
 * single fields from that object; isSuccess decides on the code alone.
 */
package com.melretec.ossdk.agent.account;

import org.json.JSONException;
import org.json.JSONObject;

public final class ApiResponse {
    String message;
    int code = 0;
    JSONObject data;

    public ApiResponse(String response) {
        JSONObject json = null;
        try {
            json = new JSONObject(response);
        } catch (JSONException e) {
            e.printStackTrace();
            // -1 marks text that could not be parsed, apart from the 0 that a parsed reply without
            // "code" gets.
            code = -1;
        }
        if (json != null) {
            code = json.optInt("code");
            message = json.optString("message");
            data = json.optJSONObject("data");
        }
    }

    public final boolean isSuccess() {
        // Only code 1 counts as success; e.g. {"code":1} succeeds even though data then stays
        // null.
        return code == 1;
    }

    /**
     * A missing key, or a reply without data, gives "" here and 0 in getInt.
     */
    public final String getString(String key) {
        return data == null ? "" : data.optString(key);
    }

    public final int getInt(String key) {
        return data == null ? 0 : data.optInt(key);
    }
}
