/*
 * Bridges JavaScript to the update dialog: React Native finds this module by the name getName
 * returns, and startUpdate passes both JS strings, with the attached activity, to
 * AutoUpdateFragment.
 */
package com.belvedor.checkupdate;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

/**
 * Exposes the app update to JavaScript as "AppUpdate": startUpdate opens the download dialog.
 */
public class RNAppUpdateModule extends ReactContextBaseJavaModule {

    public RNAppUpdateModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "AppUpdate";
    }

    @ReactMethod
    public void startUpdate(String apkUrl, String appName) {
        AutoUpdateFragment.startAsDialog(getCurrentActivity(), apkUrl, appName);
    }
}
