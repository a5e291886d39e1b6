/*
 * Reads typed values from a JSONObject, returning 0 or an empty string for a null object, a
 * missing key or an unusable value.
 */
package com.tools;

import org.json.JSONObject;

/**
 * 读取 JSON 字段：字段缺失或为 null 时返回 0 / ""
 */
public class MJsonUtil {

    public static int getInt(JSONObject json, String key) {
        return json == null ? 0 : json.optInt(key, 0);
    }

    public static double getDouble(JSONObject json, String key) {
        if (json == null) {
            return 0;
        }
        double value = json.optDouble(key, 0);
        // NaN is mapped to 0, so callers never receive it.
        return Double.isNaN(value) ? 0 : value;
    }

    public static String getString(JSONObject json, String key) {
        // isNull covers both a missing key and an explicit JSON null, so neither comes back as the
        // text null.
        if (json == null || json.isNull(key)) {
            return "";
        }
        return json.optString(key, "");
    }
}
