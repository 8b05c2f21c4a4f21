/*
 * Robolectric tests that call the CarPlateDetection module through the main activity's React
 * context and check the promises it returns. Pictures come from PlatePictures. One is handed to
 * CameraLiveView as the shot it returns, and others go straight to imageProc or FileUtils. The
 * saved files are then decoded to check their size, orientation and plate text. The capture flow
 * starts CarPlateCaptureActivity from the intent that the main activity recorded, clicks its
 * views, and passes its result back with receiveResult, after which the promise is read.
 */
package com.talrerix.nativelib.platerecognize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.Surface;
import android.widget.TextView;

import com.belvedor.MainActivity;
import com.belvedor.R;
import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.WritableMap;

import eu.livotov.labs.android.camview.CameraLiveView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class RNCarPlateDetectionModuleTest {

    private MainActivity activity;

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume, so its React context is
        // ready before any test calls into it.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Calls plateRecognize and opens the capture screen that it starts. */
    private CarPlateCaptureActivity plateRecognize(PromiseImpl[] promise) {
        // The promise is returned through the array because the helper itself returns the capture
        // screen. The caller reads the promise only after the screen's result has been passed
        // back.
        promise[0] = activity.getReactContext().callFromJS("CarPlateDetection", "plateRecognize");
        // This takes the next intent that the main activity started for a result. The assert fails
        // the test right away if that intent is not the capture screen.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CarPlateCaptureActivity.class.getName(), started.intent.getComponent().getClassName());
        // The screen is built from that same intent, so it gets whatever extras the module set.
        // receiveResult later matches capture.getIntent() against this recorded request.
        return Robolectric.buildActivity(CarPlateCaptureActivity.class, started.intent).setup().get();
    }

    private static Bitmap decode(File file) {
        return BitmapFactory.decodeFile(file.getAbsolutePath());
    }

    @Test
    public void plateRecognizeTakesAPictureAndReadsThePlate() throws Exception {
        // The permission is granted first. Without it the screen shows the camera error dialog
        // instead, as the next test checks.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // When a picture is taken, the camera view hands back this 1280x960 JPEG holding the
        // plate's QR code.
        CameraLiveView.setPictureFile(PlatePictures.write(new File(activity.getCacheDir(), "camera.jpg"), "晋A12345", 1280, 960));
        PromiseImpl[] promise = new PromiseImpl[1];
        CarPlateCaptureActivity capture = plateRecognize(promise);

        // Each click on the flashlight icon flips flashLightOn.
        capture.findViewById(R.id.imageViewFlashlight).performClick();
        assertTrue(capture.flashLightOn);
        capture.findViewById(R.id.imageViewFlashlight).performClick();
        assertFalse(capture.flashLightOn);

        // Taking the picture disables the button, which blocks a second shot, and finishes the
        // screen with its result.
        capture.findViewById(R.id.fabTake).performClick();
        assertFalse(capture.findViewById(R.id.fabTake).isEnabled());
        assertTrue(capture.isFinishing());
        // Passing the screen's result code and intent to the main activity is what gives
        // promise[0] its value.
        shadowOf(activity).receiveResult(capture.getIntent(), shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());

        WritableMap result = (WritableMap) promise[0].getValue();
        assertEquals("晋A12345", result.getString("plateNo"));
        Bitmap saved = decode(new File(Uri.parse(result.getString("imageUri")).getPath()));
        // The asserts expect the 1280x960 shot to come back upright and shrunk. Turned, it is
        // 960x1280, and capping the longer side at 640 halves it to 480x640.
        assertEquals(480, saved.getWidth());
        assertEquals(640, saved.getHeight());
    }

    @Test
    public void plateRecognizeBackAndCameraErrorRejectWithoutResult() throws Exception {
        PromiseImpl[] promise = new PromiseImpl[1];
        CarPlateCaptureActivity denied = plateRecognize(promise);
        // Camera permission is not granted in this test, so once the main looper runs, the screen
        // shows its error dialog.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(denied.dialog.isShowing());
        assertEquals("摄像头打开时出错",
                ((TextView) denied.dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
        // Confirming the dialog finishes the screen with RESULT_CANCELED and no result intent.
        denied.dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(denied.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(denied).getResultCode());

        // The same array is reused, so the second call's promise replaces the first, and only the
        // second one is checked.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        CarPlateCaptureActivity capture = plateRecognize(promise);
        // The back icon cancels the same way the dialog does, and passing that cancel back rejects
        // the promise.
        capture.findViewById(R.id.imageViewBack).performClick();
        assertTrue(capture.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(capture).getResultCode());
        shadowOf(activity).receiveResult(capture.getIntent(), shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        assertTrue(promise[0].isRejected());
    }

    @Test
    public void imageProcShrinksImagesInPlaceAndReadsThePlate() throws Exception {
        File landscape = PlatePictures.write(new File(activity.getCacheDir(), "landscape.jpg"), "晋A12345", 1600, 900);
        File portrait = PlatePictures.write(new File(activity.getCacheDir(), "portrait.jpg"), "京B67890", 720, 1280);
        File blank = PlatePictures.write(new File(activity.getCacheDir(), "blank.jpg"), null, 800, 600);

        // imageProc accepts a plain path or a file: URI, as the second call shows. Each call
        // returns at once, and the results are awaited below.
        PromiseImpl first = activity.getReactContext().callFromJS("CarPlateDetection", "imageProc", landscape.getAbsolutePath());
        PromiseImpl second = activity.getReactContext().callFromJS("CarPlateDetection", "imageProc", Uri.fromFile(portrait).toString());
        PromiseImpl none = activity.getReactContext().callFromJS("CarPlateDetection", "imageProc", blank.getAbsolutePath());
        // Each promise gets up to 10 seconds. Because && short-circuits, a timeout on one skips
        // the remaining waits and fails the test.
        assertTrue(first.await(10000) && second.await(10000) && none.await(10000));

        assertEquals("晋A12345", first.getValue());
        // The file is shrunk in place with no turning: 1600x900 scaled by 0.4 caps the longer side
        // at 640, giving 640x360. The portrait 720x1280 is scaled by 0.5 to 360x640.
        assertEquals(640, decode(landscape).getWidth());
        assertEquals(360, decode(landscape).getHeight());
        assertEquals("京B67890", second.getValue());
        assertEquals(360, decode(portrait).getWidth());
        assertEquals(640, decode(portrait).getHeight());
        // A picture with no QR code rejects with this message instead of resolving.
        assertEquals("识别出错", none.getMessage());
    }

    @Test
    public void fileUtilsSizeAndRotationRules() throws Exception {
        File square = PlatePictures.write(new File(activity.getCacheDir(), "square.jpg"), null, 1000, 1000);
        File small = PlatePictures.write(new File(activity.getCacheDir(), "small.jpg"), null, 300, 500);
        // Both files are resized in place with a limit of 640 on the longer side.
        FileUtils.resizeBitmapFile(activity, square.getAbsolutePath(), 640, 0);
        FileUtils.resizeBitmapFile(activity, small.getAbsolutePath(), 640, 0);
        // The 1000x1000 square shrinks to 640x640.
        assertEquals(640, decode(square).getWidth());
        assertEquals(640, decode(square).getHeight());
        // The 300x500 picture is already within 640, so it is left at its size rather than
        // enlarged.
        assertEquals(300, decode(small).getWidth());
        assertEquals(500, decode(small).getHeight());

        // A 200x100 picture with a red top-left corner, as the camera hands it over at each display rotation.
        Bitmap picture = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.WHITE);
        // The 20x20 red square marks the top-left corner, so the table below can tell how each
        // rotation turned the picture.
        for (int y = 0; y < 20; y++) for (int x = 0; x < 20; x++) picture.setPixel(x, y, Color.RED);
        java.io.ByteArrayOutputStream jpeg = new java.io.ByteArrayOutputStream();
        // Quality 100 keeps the red corner and the white close to their colours after JPEG
        // encoding.
        picture.compress(Bitmap.CompressFormat.JPEG, 100, jpeg);

        // Each row is traced from the 200x100 input. ROTATION_0 gives 100x200 with the corner at
        // the top right, so it is turned clockwise. ROTATION_90 keeps it as it was. ROTATION_180
        // gives 100x200 with the corner at the bottom left, so it is turned counter-clockwise.
        // ROTATION_270 gives 200x100 with the corner at the bottom right, so it is turned half
        // round.
        int[][] expected = {
                // rotation, width, height, x and y of the red corner
                {Surface.ROTATION_0, 100, 200, 95, 5},
                {Surface.ROTATION_90, 200, 100, 5, 5},
                {Surface.ROTATION_180, 100, 200, 5, 195},
                {Surface.ROTATION_270, 200, 100, 195, 95},
        };
        for (int[] e : expected) {
            Bitmap saved = decode(new File(FileUtils.createImageFileFromBinary(activity, jpeg.toByteArray(), e[0])));
            assertEquals("rotation " + e[0], e[1], saved.getWidth());
            assertEquals("rotation " + e[0], e[2], saved.getHeight());
            // Red has almost no green and white has full green, so green below 80 identifies the
            // red corner despite JPEG blur. Each sample point is 5 pixels inside its corner, well
            // within the 20-pixel square.
            assertTrue("rotation " + e[0], Color.green(saved.getPixel(e[3], e[4])) < 80);
        }
    }
}
