/*
 * A React Native module with two entry points. plateRecognize starts CarPlateCaptureActivity and
 * settles its promise in onActivityResult with the plate number and a file URI of the saved image.
 * imageProc rewrites a given image file in place with its longer side at most 640 px, then runs
 * CarPlateDetection.ImageProc on an AsyncTask. The pending capture promise is kept in a single
 * field, so a new plateRecognize call replaces one that has not been settled yet.
 */
package com.talrerix.nativelib.platerecognize;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableNativeMap;

import java.io.File;

public class RNCarPlateDetectionModule extends ReactContextBaseJavaModule implements ActivityEventListener {

    private static final String TAG = RNCarPlateDetectionModule.class.getSimpleName();

    /**
     * Sent with the capture intent and checked in onActivityResult, so results from other
     * activities are ignored.
     */
    private static final int REQUEST_CODE_RECOGNITION = 0x00;


    @Override
    public String getName() {
        return "CarPlateDetection";
    }

    /**
     * Set when a capture starts and cleared once it is resolved or rejected, so each promise is
     * settled at most once.
     */
    private Promise promisePlateRecognize;

    public RNCarPlateDetectionModule(ReactApplicationContext reactContext) {
        super(reactContext);
        // Registering here sends activity results to onActivityResult for the whole life of the
        // module.
        reactContext.addActivityEventListener(this);
    }

    @ReactMethod
    public void plateRecognize(Promise promise) {
        // With no current activity nothing is started and the promise is rejected.
        Activity context = getCurrentActivity();
        if (context != null) {
            promisePlateRecognize = promise;
            Intent intent = new Intent(context,CarPlateCaptureActivity.class);
            context.startActivityForResult(intent, REQUEST_CODE_RECOGNITION);
        } else {
            promise.reject("-1", "当前没有界面");
        }
    }

    @ReactMethod
    public void imageProc(String imageFile, final Promise promise) {
        if (imageFile.startsWith("file://")) {
            imageFile = imageFile.substring("file://".length());
        }

        Activity context = getCurrentActivity();
        if (context != null) {

            int rotation = context.getWindow().getWindowManager().getDefaultDisplay().getRotation();

            // This overwrites the caller's file with the resized version before recognition runs.
            File file = FileUtils.resizeBitmapFile(getReactApplicationContext(),imageFile,640,rotation);
            imageFile = file.getAbsolutePath();

            final String annpath = getReactApplicationContext().getFilesDir() + "/ann.xml";
            final String svmpath = getReactApplicationContext().getFilesDir() + "/svm.xml";
            final String provinceMapping = getReactApplicationContext().getFilesDir() + "/province_mapping";


            // Recognition runs in the background, and the promise is settled from that background
            // thread.
            new AsyncTask<String, Void, Void>() {

                @Override
                protected Void doInBackground(String... params) {
                    String result = CarPlateDetection.ImageProc(params[0],svmpath,annpath,provinceMapping);
                    Log.d(TAG,result);
                    // A result of "0" counts as failure; any other text, including an empty
                    // string, resolves the promise.
                    if (!result.equals("0")) {
                        promise.resolve(result);
                    }
                    else {
                        promise.reject("-1","识别出错");
                    }
                    return null;
                }
            }.execute(imageFile);
        } else {
            promise.reject("-1", "当前没有界面");
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results for this module's request code are handled. A cancelled capture rejects the
        // pending promise.
        if (requestCode == REQUEST_CODE_RECOGNITION) {
            if (promisePlateRecognize != null) {
                if (resultCode == Activity.RESULT_OK) {
                    String plateNo = data.getStringExtra("plateNo");
                    String image = data.getStringExtra("sourceImage");
                    String imageUri = Uri.fromFile(new File(image)).toString();

                    WritableNativeMap map = new WritableNativeMap();
                    map.putString("plateNo", plateNo);
                    map.putString("imageUri", imageUri);
                    promisePlateRecognize.resolve(map);
                    // Clearing the field means a repeated result with the same request code finds
                    // no promise and is ignored.
                    promisePlateRecognize = null;
                } else {
                    promisePlateRecognize.reject("-1", "取消识别");
                    promisePlateRecognize = null;
                }
            }
        }
    }
}
