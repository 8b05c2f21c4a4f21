// Stand-in for React Native's RCTNativeAppEventEmitter: the JS module that native code sends app events to.
package com.facebook.react.modules.core;

public interface RCTNativeAppEventEmitter {
    void emit(String eventName, Object data);
}
