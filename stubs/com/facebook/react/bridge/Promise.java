// Stand-in for React Native's Promise: what a module settles a JS call with.
package com.facebook.react.bridge;

public interface Promise {
    void resolve(Object value);

    void reject(Throwable reason);

    void reject(String code, String message);
}
