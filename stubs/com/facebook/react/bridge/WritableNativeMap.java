// Stand-in for React Native's WritableNativeMap, kept in a plain Java map instead of native memory.
package com.facebook.react.bridge;

import java.util.LinkedHashMap;
import java.util.Map;

public class WritableNativeMap implements WritableMap {
    private final Map<String, String> values = new LinkedHashMap<>();

    @Override
    public void putString(String key, String value) {
        values.put(key, value);
    }

    @Override
    public String getString(String key) {
        return values.get(key);
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
