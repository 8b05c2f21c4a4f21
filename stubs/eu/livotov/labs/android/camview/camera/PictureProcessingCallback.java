// Stand-in for the CamView camera library's PictureProcessingCallback (the library is not served, and the
// camera is a device): gets the steps of taking a picture.
package eu.livotov.labs.android.camview.camera;

public interface PictureProcessingCallback {
    void onShutterTriggered();

    void onRawPictureTaken(byte[] rawData);

    void onPictureTaken(byte[] jpegData);
}
