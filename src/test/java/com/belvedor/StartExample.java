/*
 * Runs the app end to end on Robolectric and prints each module's answer instead of asserting. It
 * starts a local API server, builds MainActivity and sets device state (id, SIM, cell, GPS fix,
 * geocoder address), then calls the modules in turn through callFromJS. Asynchronous calls are
 * driven by idling the main looper, or by running the started service or activity by hand, before
 * each result is printed.
 */
package com.belvedor;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import com.belvedor.checkupdate.DialogFromFragmentActivity;
import com.belvedor.collectupload.UploadCollectService;
import com.belvedor.server.ApiServer;
import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactApplicationContext;
import com.talrerix.nativelib.baidulocation.RNBaiduLocationModuleTest;
import com.talrerix.nativelib.platerecognize.CarPlateCaptureActivity;
import com.talrerix.nativelib.platerecognize.PlatePictures;

import eu.livotov.labs.android.camview.CameraLiveView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Collections;

/**
 * Starts the app as a user would and does what the JS app does: calls each native module once, by its JS name,
 * through the bridge stand-in, against the API server stand-in on this machine. Run: mvn -q test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RNBaiduLocationModuleTest.GeocoderAnswers.class)
public class StartExample {

    @Test
    public void start() throws Exception {
        ApiServer server = new ApiServer();
        // Set before the activity is built; later calls take their base URI from the activity's
        // launch options, not from the server object.
        System.setProperty("apiBaseUri", server.getBaseUri());
        server.files.put("belvedor.apk", Files.readAllBytes(Paths.get("target/resources.ap_")));

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ReactApplicationContext js = activity.getReactContext();
        String apiBaseUri = activity.getLaunchOptions().getString("apiBaseUri");
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("React")) System.out.println(item.msg);
        // Camera and fine-location grants come before the plate capture and location calls.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION);

        // The device: its id, a China Mobile SIM in cell 4321, a GPS fix with its address.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
        TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setSimOperator("46000");
        GsmCellLocation cell = new GsmCellLocation();
        cell.setLacAndCid(1, 4321);
        shadowOf(tm).setCellLocation(cell);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(37.800968);
        fix.setLongitude(112.581711);
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        RNBaiduLocationModuleTest.GeocoderAnswers.addresses =
                Collections.singletonList(RNBaiduLocationModuleTest.GeocoderAnswers.sampleAddress());

        System.out.println("XhPhoneInfo.getPhoneInfo: " + js.callFromJS("XhPhoneInfo", "getPhoneInfo"));

        PromiseImpl location = js.callFromJS("BaiduLocation", "locationOnce");
        // Moves the main looper one virtual second ahead so the location call can deliver its
        // result before it is printed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        System.out.println("BaiduLocation.locationOnce: " + location);

        File photo = new File(activity.getCacheDir(), "photo.jpg");
        FileOutputStream os = new FileOutputStream(photo);
        os.write(new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        os.close();
        // Arguments in order: user, collect type, longitude, latitude, JSON array of photo URIs,
        // address, remark, plate JSON, and false for transportAt4g.
        System.out.println("CollectNative.insertCollect: " + js.callFromJS("CollectNative", "insertCollect",
                "alice", "1", "112.581711", "37.800968", "[\"" + Uri.fromFile(photo) + "\"]", "山西太原", "示例",
                "{\"plateColor\":\"蓝\",\"plateNumber\":\"晋A12345\",\"plateNumberRaw\":\"晋A12345\"}", false));
        // uploadAll is true, so the photo is sent along with the record.
        PromiseImpl upload = js.callFromJS("CollectNative", "uploadLocalCollectData", true, apiBaseUri, "Bearer demo", "alice");
        Intent service = shadowOf(activity.getApplication()).getNextStartedService();
        // Robolectric records started services without running them, so the upload service is
        // built from the recorded intent and run here.
        Robolectric.buildIntentService(UploadCollectService.class, service).create().handleIntent();
        // Idling runs what the service posted to the main thread, including the JS events printed
        // next.
        shadowOf(Looper.getMainLooper()).idle();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(ReactContext.JS_LOG_TAG)) System.out.println("event to JS: " + item.msg);
        System.out.println("CollectNative.uploadLocalCollectData: " + upload + "; the server holds " + server.collects
                + " and files " + server.files.keySet());

        CameraLiveView.setPictureFile(PlatePictures.write(new File(activity.getCacheDir(), "camera.jpg"), "晋A12345", 1280, 960));
        PromiseImpl recognize = js.callFromJS("CarPlateDetection", "plateRecognize");
        // plateRecognize opens the capture screen for a result; that screen is built from the
        // intent the main activity recorded.
        Intent captureIntent = shadowOf(activity).getNextStartedActivityForResult().intent;
        CarPlateCaptureActivity capture = Robolectric.buildActivity(CarPlateCaptureActivity.class, captureIntent).setup().get();
        capture.findViewById(R.id.fabTake).performClick();
        // The capture screen's result code and intent are handed back to the main activity, which
        // answers the recognize call.
        shadowOf(activity).receiveResult(captureIntent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        System.out.println("CarPlateDetection.plateRecognize: " + recognize);

        File image = PlatePictures.write(new File(activity.getCacheDir(), "image.jpg"), "京B67890", 1600, 900);
        PromiseImpl imageProc = js.callFromJS("CarPlateDetection", "imageProc", Uri.fromFile(image).toString());
        // imageProc answers asynchronously, so the test blocks on its promise, bounded by 10000,
        // before printing.
        imageProc.await(10000);
        System.out.println("CarPlateDetection.imageProc: " + imageProc);

        js.callFromJS("AppUpdate", "startUpdate", apiBaseUri + "files/belvedor.apk", "BelveDor");
        // startUpdate only starts the dialog activity; it is built here from the recorded intent
        // so its download can run.
        DialogFromFragmentActivity update = Robolectric.buildActivity(DialogFromFragmentActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        Intent install = null;
        // Polls up to 500 rounds of 20 ms, about 10 seconds, idling the main looper each round,
        // and stops once the dialog starts the installer.
        for (int i = 0; i < 500 && install == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            install = shadowOf(update).getNextStartedActivity();
        }
        System.out.println("AppUpdate.startUpdate: the installer is opened with " + install);
        server.stop();
    }
}
