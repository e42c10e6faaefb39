// Compile stand-in for CameraX's ImageReaderProxy.OnImageAvailableListener (library fragment, no job).
package imaging;

public interface OnImageAvailableListener {
    void onImageAvailable(ImageReaderProxy imageReader);
}
