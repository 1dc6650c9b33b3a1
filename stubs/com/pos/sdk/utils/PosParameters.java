/*
 * Stand-in for PosParameters of the POS terminal SDK, which the tree lacks and no registry serves:
 * written from what the tree's code calls.
 */
package com.pos.sdk.utils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Key/value settings exchanged with the terminal service as one "key=value;key=value" string.
 */
public class PosParameters {

    private final Map<String, String> map = new LinkedHashMap<>();

    public void set(String key, int value) {
        map.put(key, Integer.toString(value));
    }

    public void set(String key, boolean value) {
        map.put(key, value ? "true" : "false");
    }

    /**
     * @return the value, or -1 when the key is not set
     */
    public int getInt(String key) {
        String value = map.get(key);
        return value == null ? -1 : Integer.parseInt(value);
    }

    public boolean getBoolean(String key) {
        return "true".equals(map.get(key));
    }

    public String flatten() {
        StringBuilder out = new StringBuilder();
        for (Map.Entry<String, String> e : map.entrySet()) {
            if (out.length() > 0) {
                out.append(';');
            }
            out.append(e.getKey()).append('=').append(e.getValue());
        }
        return out.toString();
    }

    public void unflatten(String flattened) {
        map.clear();
        if (flattened == null) {
            return;
        }
        for (String pair : flattened.split(";")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
    }
}
