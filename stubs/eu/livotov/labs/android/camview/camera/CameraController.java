// Stand-in for the CamView camera library's camera controller (the library is not served, and the camera is a
// device). It keeps the flashlight and autofocus switches, and takes the picture that a run has given the
// stand-in camera with CameraLiveView.setPictureFile.
package eu.livotov.labs.android.camview.camera;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class CameraController {
    private final File pictureFile;
    private boolean flashlightOn;
    private boolean autofocusOn;

    public CameraController(File pictureFile) {
        this.pictureFile = pictureFile;
    }

    public boolean isReady() {
        return true;
    }

    public void switchFlashlight(boolean on) {
        flashlightOn = on;
    }

    public void switchAutofocus(boolean on) {
        autofocusOn = on;
    }

    public void takePicture(PictureProcessingCallback callback) {
        callback.onShutterTriggered();
        byte[] jpeg;
        try (RandomAccessFile file = new RandomAccessFile(pictureFile, "r")) {
            jpeg = new byte[(int) file.length()];
            file.readFully(jpeg);
        } catch (IOException e) {
            throw new IllegalStateException("The stand-in camera cannot read its picture " + pictureFile, e);
        }
        callback.onPictureTaken(jpeg);
    }
}
