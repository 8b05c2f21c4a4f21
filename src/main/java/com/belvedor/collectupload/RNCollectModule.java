/*
 * Exposes a React Native module that saves collect records to a local database and drives their
 * background upload. insertCollect writes one record synchronously through CollectDao.
 * uploadLocalCollectData keeps the caller's promise in a shared field and starts
 * UploadCollectService. Two local broadcast receivers, registered in the constructor, take the
 * service's replies: one turns each per-record notice into a "collectUploadFinishOne" JS event,
 * and the other settles the stored promise from the final result. The promise has to be stored
 * before the service sends its result broadcast, or that result is dropped.
 */
package com.belvedor.collectupload;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.SQLException;
import android.support.v4.content.LocalBroadcastManager;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.modules.core.RCTNativeAppEventEmitter;

public class RNCollectModule extends ReactContextBaseJavaModule {

    /**
     * Holds the promise of the latest upload call; a second call before the first finishes
     * replaces it. It is volatile because the bridge method writes it and the receiver reads it.
     */
    private volatile Promise uploadPromise;

    public RNCollectModule(ReactApplicationContext reactContext) {
        super(reactContext);

        // Instance field initializers run before this constructor body, so both receiver fields
        // are already assigned when they are registered here.
        LocalBroadcastManager
                .getInstance(getReactApplicationContext())
                .registerReceiver(
                        collectUploadFinishOne,
                        new IntentFilter(
                                UploadCollectService.EVENT_A_COLLECT_INFO_UPLOADED)
                );

        LocalBroadcastManager
                .getInstance(getReactApplicationContext())
                .registerReceiver(
                        collectUploadFinishWork,
                        new IntentFilter(
                                UploadCollectService.EVENT_COLLECT_UPLOAD_RESULT)
                );
    }

    @Override
    public String getName() {
        return "CollectNative";
    }

    @ReactMethod
    public void insertCollect(
            String username,
            String collectType,
            String longitude,
            String latitude,
            String jsonPhotos,
            String address,
            String remark,
            String jsonExt,
            Boolean transportAt4g,
            Promise promise
    ) {
        // Coordinates arrive as strings; Double.parseDouble throws on null or non-numeric text,
        // and this happens outside the try below.
        double lon = Double.parseDouble(longitude);
        double lat = Double.parseDouble(latitude);
        Collect collect = new Collect(
                username,
                collectType,
                lon,
                lat,
                jsonPhotos,
                address,
                remark,
                jsonExt,
                transportAt4g
        );

        // Only SQLException becomes a rejection; on success the promise resolves with an empty
        // string.
        try {
            CollectDao collectDao = new CollectDao(getReactApplicationContext());
            collectDao.insert(collect);
            collectDao.close();
            promise.resolve("");
        } catch (SQLException e) {
            promise.reject(e);
        }
    }

    @ReactMethod
    public void uploadLocalCollectData(
            Boolean uploadAll,
            String baseURI,
            String authorization,
            String username,
            Promise promise
    ) {
        // Set before the service starts so the result broadcast can find this promise.
        uploadPromise = promise;
        UploadCollectService.startActionUpload(getReactApplicationContext(), uploadAll, baseURI, authorization, username);
    }

    /**
     * Fires once for each record the service finishes and emits the JS event with null params.
     */
    private BroadcastReceiver collectUploadFinishOne = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            sendEvent(getReactApplicationContext(), "collectUploadFinishOne", null);
        }
    };

    private BroadcastReceiver collectUploadFinishWork = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A result broadcast that arrives with no stored promise is ignored.
            if (uploadPromise == null)
                return;

            // A missing extra defaults to true, which counts as success.
            boolean uploadResult = intent.getBooleanExtra(UploadCollectService.EVENT_EXTRA_UPLOAD_RESULT, true);
            if (uploadResult) {
                WritableMap result = new WritableNativeMap();
                result.putString("status", "completed");
                uploadPromise.resolve(result);
            } else {
                // Rejects with code "-1"; the service's broadcast carries no more detail than a
                // boolean.
                uploadPromise.reject("-1", "上传失败");
            }
        }
    };

    /**
     * Sends a named event to JS through the app event emitter.
     */
    private void sendEvent(ReactContext reactContext,
                           String eventName,
                           WritableMap params) {
        reactContext
                .getJSModule(RCTNativeAppEventEmitter.class)
                .emit(eventName, params);
    }
}
