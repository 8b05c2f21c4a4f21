// Stand-in for the CamView camera library's CameraLiveView (the library is not served, and the camera is a
// device). startCamera reports onCameraStarted, or onCameraError when the app lacks the CAMERA permission;
// stopCamera reports onCameraStopped. The controller exists only while the camera runs; its pictures come from
// the file that a run names with setPictureFile.
package eu.livotov.labs.android.camview;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.AttributeSet;
import android.view.View;

import eu.livotov.labs.android.camview.camera.CameraController;

import java.io.File;

public class CameraLiveView extends View {

    public interface CameraLiveViewEventsListener {
        void onCameraStarted(CameraLiveView camera);

        void onCameraStopped(CameraLiveView camera);

        void onCameraError(Throwable err);
    }

    private static File pictureFile;

    private CameraLiveViewEventsListener listener;
    private CameraController controller;

    public CameraLiveView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Names the JPEG file that the stand-in camera sees. */
    public static void setPictureFile(File file) {
        pictureFile = file;
    }

    public void setCameraLiveViewEventsListener(CameraLiveViewEventsListener listener) {
        this.listener = listener;
    }

    public CameraController getController() {
        return controller;
    }

    public void startCamera() {
        if (getContext().checkCallingOrSelfPermission(Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            listener.onCameraError(new SecurityException("No permission to open the camera"));
            return;
        }
        controller = new CameraController(pictureFile);
        listener.onCameraStarted(this);
    }

    public void stopCamera() {
        if (controller == null)
            return;
        controller = null;
        listener.onCameraStopped(this);
    }
}
