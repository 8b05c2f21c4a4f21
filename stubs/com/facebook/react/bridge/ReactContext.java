// Stand-in for React Native's ReactContext and the bridge behind it (React Native's bridge and JS engine are
// Android native libraries that cannot run on a JVM). It holds the registered native modules, the current
// activity and the activity event listeners; JS modules it hands out log each call sent to JS under the tag
// "ReactNativeJS"; and callFromJS calls a module method the way JS does: by the module's JS name and the
// method's name, only for methods marked @ReactMethod, with a promise appended when the method takes one.
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.util.Log;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class ReactContext extends ContextWrapper {
    public static final String JS_LOG_TAG = "ReactNativeJS";

    private final Map<String, NativeModule> nativeModules = new HashMap<>();
    private final List<ActivityEventListener> activityEventListeners = new CopyOnWriteArrayList<>();
    private volatile Activity currentActivity;

    public ReactContext(Context base) {
        super(base);
    }

    public void registerNativeModule(NativeModule module) {
        nativeModules.put(module.getName(), module);
    }

    public NativeModule getNativeModule(String name) {
        return nativeModules.get(name);
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public void setCurrentActivity(Activity activity) {
        currentActivity = activity;
    }

    public void addActivityEventListener(ActivityEventListener listener) {
        activityEventListeners.add(listener);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (ActivityEventListener listener : activityEventListeners) {
            listener.onActivityResult(requestCode, resultCode, data);
        }
    }

    public <T> T getJSModule(final Class<T> jsInterface) {
        return jsInterface.cast(Proxy.newProxyInstance(jsInterface.getClassLoader(), new Class<?>[]{jsInterface},
                new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        Log.i(JS_LOG_TAG, jsInterface.getSimpleName() + "." + method.getName() + " "
                                + Arrays.toString(args));
                        return null;
                    }
                }));
    }

    /**
     * Calls a @ReactMethod as JS would; returns the promise handed to the method, or null when it takes none.
     */
    public PromiseImpl callFromJS(String moduleName, String methodName, Object... args) {
        NativeModule module = nativeModules.get(moduleName);
        if (module == null) {
            throw new IllegalArgumentException("No native module " + moduleName);
        }
        for (Method method : module.getClass().getMethods()) {
            if (!method.getName().equals(methodName) || !method.isAnnotationPresent(ReactMethod.class)) {
                continue;
            }
            Class<?>[] types = method.getParameterTypes();
            List<Object> callArgs = new ArrayList<>(Arrays.asList(args));
            PromiseImpl promise = null;
            if (types.length > 0 && types[types.length - 1] == Promise.class) {
                promise = new PromiseImpl();
                callArgs.add(promise);
            }
            try {
                method.invoke(module, callArgs.toArray());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            } catch (InvocationTargetException e) {
                throw new RuntimeException(e.getCause());
            }
            return promise;
        }
        throw new IllegalArgumentException("No @ReactMethod " + moduleName + "." + methodName);
    }
}
