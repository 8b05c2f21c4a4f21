// Stand-in for React Native's NativeModule: a module that JS reaches under getName().
package com.facebook.react.bridge;

public interface NativeModule {
    String getName();
}
