/*
 * A full-screen camera screen for reading car plates. The live camera view starts on resume and
 * stops on pause. A tap on the shutter button takes one picture, which FileUtils saves scaled and
 * rotated to the screen orientation. CarPlateDetection.ImageProc then runs on the saved picture,
 * using model files from the app's files directory, and the plate text and image path go back to
 * the caller as the activity result before the screen finishes. A camera error shows a dialog
 * whose button closes the screen.
 */
package com.talrerix.nativelib.platerecognize;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.belvedor.R;

import eu.livotov.labs.android.camview.CameraLiveView;
import eu.livotov.labs.android.camview.camera.PictureProcessingCallback;

import java.lang.ref.WeakReference;

public class CarPlateCaptureActivity extends AppCompatActivity implements PictureProcessingCallback{

    /**
     * The live preview view; its controller is null until the camera is available, which is why
     * the click handlers check for it.
     */
    CameraLiveView camView;

    /**
     * Held so onDestroy can dismiss an error dialog that is still showing.
     */
    AlertDialog dialog;
    /**
     * Holds the last flashlight state that was requested; it starts off, to match the camera's
     * initial state.
     */
    boolean flashLightOn = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_plate_capture);

        camView = findViewById(R.id.camView);

        View fabTake = findViewById(R.id.fabTake);
        View imageViewBack = findViewById(R.id.imageViewBack);
        View imageViewFlashlight = findViewById(R.id.imageViewFlashlight);

        fabTake.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickTake(v);
            }
        });

        imageViewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickBack();
            }
        });

        imageViewFlashlight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickFlashLight();
            }
        });

        // The listener turns on autofocus once the camera starts and reports camera errors.
        camView.setCameraLiveViewEventsListener(new CameraEventListener(this));

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The camera is started on each resume and stopped in onPause, so it is held only while
        // the screen is in the foreground.
        camView.startCamera();
    }

    @Override
    protected void onPause() {
        // The camera is stopped before super.onPause() so it is released before the activity
        // finishes pausing.
        camView.stopCamera();
        super.onPause();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * The shutter button is disabled before the capture so a second tap can't start another one.
     * onPictureTaken finishes the activity, so the button is not enabled again.
     */
    public void onClickTake(View btnTake) {
        if (camView.getController() != null)
        {
            btnTake.setEnabled(false);
            camView.getController().takePicture(this);
        }
    }

    public void onClickBack() {
        finish();
    }
    public void onClickFlashLight() {
        // The toggle works only when the controller is ready. The flag is flipped after the switch
        // call, so the next tap asks for the opposite state.
        if (camView.getController() != null && camView.getController().isReady()) {
            camView.getController().switchFlashlight(!flashLightOn);
            flashLightOn = !flashLightOn;
        }
    }

    /**
     * Only the final JPEG in onPictureTaken is used; the shutter and raw callbacks do nothing.
     */
    @Override
    public void onShutterTriggered() {

    }

    @Override
    public void onRawPictureTaken(byte[] jpegData) {

    }

    @Override
    public void onPictureTaken(byte[] jpegData) {
        // The result stays "" when the image could not be saved, so the caller then gets an empty
        // plate number and a null image path.
        String result = "";
        // The display rotation at capture time decides how FileUtils turns the picture.
        int rotation = getWindow().getWindowManager().getDefaultDisplay().getRotation();

        final String image = FileUtils.createImageFileFromBinary(this, jpegData, rotation);
        if (image != null) {
            // The recognizer reads its model and mapping files from these fixed names in the app's
            // internal files directory.
            String annpath = getFilesDir() + "/ann.xml";
            String svmpath = getFilesDir() + "/svm.xml";
            String provinceMapping = getFilesDir() + "/province_mapping";

            result = CarPlateDetection.ImageProc(image,svmpath,annpath,provinceMapping);
        }
        final String plateNo = result;
        // Setting the result and finishing are posted to the UI thread, because the picture
        // callback may arrive on another thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent resultIntent = new Intent();
                resultIntent.putExtra("plateNo", plateNo);
                resultIntent.putExtra("sourceImage", image);
                setResult(RESULT_OK, resultIntent);
                finish();
            }
        });
    }


    /**
     * An inner class, so it still reaches the activity's camView and UI methods directly; the weak
     * reference is used only to check the activity in onCameraError.
     */
    class CameraEventListener implements CameraLiveView.CameraLiveViewEventsListener
    {
        private final WeakReference<CarPlateCaptureActivity> activity;

        public CameraEventListener(CarPlateCaptureActivity activity) {
            this.activity = new WeakReference<CarPlateCaptureActivity>(activity);
        }
        @Override
        public void onCameraStarted(CameraLiveView camera)
        {
            // Autofocus is turned on each time the camera starts, including after every resume.
            camView.getController().switchAutofocus(true);

        }

        @Override
        public void onCameraStopped(CameraLiveView camera) {
        }

        @Override
        public void onCameraError(Throwable err)
        {

            // If the activity has already been collected, the error is dropped and no dialog is
            // shown.
            final CarPlateCaptureActivity context = activity.get();
            if (context != null) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A dialog is shown only while the activity is not finishing; the confirm
                        // button then closes the capture screen.
                        if (context != null && !context.isFinishing()) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(context);

                            builder.setPositiveButton("我知道了", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int id) {
                                            finish();
                                        }
                                    })
                                    .setTitle("摄像头打开时出错")
                                    .setMessage("请检查是否摄像头权限已授权");
                            // The dialog is stored in the activity's field so onDestroy can
                            // dismiss it.
                            dialog = builder.create();
                            dialog.show();
                        }
                    }
                });
            }
        }
    }

}
