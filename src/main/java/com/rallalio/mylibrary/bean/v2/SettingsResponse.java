package com.rallalio.mylibrary.bean.v2;

import java.util.Map;

/**
 * The backend's settings: {"data": {key: value}}.
 */
public class SettingsResponse {
    private Map<String, String> data;

    /** The value of key, or "" when the backend doesn't send it. */
    public String get(String key) {
        String value = data == null ? null : data.get(key);
        return value == null ? "" : value;
    }
}
