// Stand-in for React Native's WritableMap: a map handed to JS, and read back on the JS side.
package com.facebook.react.bridge;

public interface WritableMap {
    void putString(String key, String value);

    String getString(String key);
}
