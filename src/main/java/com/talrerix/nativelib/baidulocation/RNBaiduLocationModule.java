/*
 * Exposes a React Native module whose locationOnce method asks BaiduLocationClientManager for one
 * location and settles the JavaScript promise with it. Each result is turned into a map of strings
 * with the address name, coordinates, province, city, county and street. A location type other
 * than GPS, network, cache or offline rejects the promise. The rejection uses the type number as
 * the error code and one of four Chinese messages, picked for three known failure types or a
 * general fallback.
 */
package com.talrerix.nativelib.baidulocation;

import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableNativeMap;

public class RNBaiduLocationModule extends ReactContextBaseJavaModule {

    private final static String TAG = RNBaiduLocationModule.class.getSimpleName();

    @Override
    public String getName() {
        // JavaScript reaches this module under this name.
        return "BaiduLocation";
    }

    public RNBaiduLocationModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }


    @ReactMethod
    public void locationOnce(final Promise promise) {
        // Each call gets its own one-shot client, so the listener settles only this call's
        // promise.
        BaiduLocationClientManager.getLocationOnce(getReactApplicationContext(), new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation bdLocation) {
                Log.d(TAG, "定位类型: " + bdLocation.getLocType());
                Log.d(TAG, "经纬度 " + bdLocation.getLongitude() + ":"
                        + bdLocation.getLatitude() + "，地址: " + bdLocation.getAddrStr()+ "，city: "+bdLocation.getCity());
                // The map is filled before the type check but is used only when the promise
                // resolves.
                WritableNativeMap retMap = new WritableNativeMap();
                retMap.putString("name", bdLocation.getAddrStr());
                // Coordinates are sent as text from Double.toString; for example, 112.581711
                // becomes "112.581711".
                retMap.putString("longitude", Double.toString(bdLocation.getLongitude()));
                retMap.putString("latitude", Double.toString(bdLocation.getLatitude()));
                retMap.putString("province",bdLocation.getProvince());
                retMap.putString("city", bdLocation.getCity());
                retMap.putString("county", bdLocation.getDistrict());
                // String concatenation turns a null street or street number into the literal text
                // "null" in this value.
                retMap.putString("street", bdLocation.getStreet() + bdLocation.getStreetNumber());

                // Only these four location types count as a usable fix.
                if (bdLocation.getLocType() != BDLocation.TypeGpsLocation &&
                        bdLocation.getLocType() != BDLocation.TypeNetWorkLocation &&
                        bdLocation.getLocType() != BDLocation.TypeCacheLocation &&
                        bdLocation.getLocType() != BDLocation.TypeOffLineLocation) {
                    String message = "其他错误";
                    if (bdLocation.getLocType() == BDLocation.TypeServerError) {
                        message = "服务端网络定位失败";
                    } else if (bdLocation.getLocType() == BDLocation.TypeNetWorkException) {
                        message = "网络不通";
                    } else if (bdLocation.getLocType() == BDLocation.TypeCriteriaException) {
                        message = "无法获取有效方式，请检查是否开启飞行模式";
                    }
                    // The error code is the numeric location type written as a string, so
                    // JavaScript can tell the three named failures apart from the fallback
                    // message.
                    promise.reject(String.valueOf(bdLocation.getLocType()), message);

                } else {
                    promise.resolve(retMap);
                }
            }
        });
    }

}
