// Stand-in for React Native's PromiseImpl: instead of calling back into JS, it keeps what it was settled
// with, and lets the JS side wait for it.
package com.facebook.react.bridge;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class PromiseImpl implements Promise {
    private final CountDownLatch settled = new CountDownLatch(1);
    private volatile Object value;
    private volatile String code;
    private volatile String message;
    private volatile Throwable reason;

    @Override
    public void resolve(Object value) {
        this.value = value;
        settled.countDown();
    }

    @Override
    public void reject(Throwable reason) {
        // Only the reason and its message are kept and the code stays null, so isRejected relies
        // on the reason; the real PromiseImpl hands JS a default code instead.
        this.reason = reason;
        this.message = reason.getMessage();
        settled.countDown();
    }

    @Override
    public void reject(String code, String message) {
        this.code = code;
        this.message = message;
        settled.countDown();
    }

    public boolean await(long timeoutMillis) throws InterruptedException {
        return settled.await(timeoutMillis, TimeUnit.MILLISECONDS);
    }

    public boolean isSettled() {
        return settled.getCount() == 0;
    }

    public boolean isRejected() {
        return isSettled() && (code != null || reason != null);
    }

    public Object getValue() {
        return value;
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public Throwable getReason() {
        return reason;
    }

    @Override
    public String toString() {
        if (!isSettled()) return "pending";
        return isRejected() ? "rejected " + code + " " + message : "resolved " + value;
    }
}
