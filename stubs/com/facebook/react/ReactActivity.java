// Stand-in for React Native's ReactActivity (the host; React Native's bridge and JS engine are Android
// native libraries that cannot run on a JVM). It does the host's part: it makes the ReactApplicationContext,
// registers each package's native modules under their JS names, logs the component and launch options that
// it would start the JS app with, makes itself the current activity on resume and hands activity results on.
package com.facebook.react;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.List;

public abstract class ReactActivity extends Activity {
    private static final String TAG = "React";

    private ReactApplicationContext reactContext;

    protected abstract String getMainComponentName();

    protected abstract boolean getUseDeveloperSupport();

    protected abstract List<ReactPackage> getPackages();

    protected Bundle getLaunchOptions() {
        return null;
    }

    public ReactApplicationContext getReactContext() {
        return reactContext;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        reactContext = new ReactApplicationContext(getApplicationContext());
        for (ReactPackage reactPackage : getPackages()) {
            for (NativeModule module : reactPackage.createNativeModules(reactContext)) {
                reactContext.registerNativeModule(module);
            }
        }
        Log.i(TAG, "Running application \"" + getMainComponentName() + "\" with launch options "
                + getLaunchOptions() + ", developer support " + getUseDeveloperSupport());
    }

    @Override
    protected void onResume() {
        super.onResume();
        reactContext.setCurrentActivity(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        reactContext.onActivityResult(requestCode, resultCode, data);
    }
}
