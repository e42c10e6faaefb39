// Compile stand-in for CameraX's ImageReaderProxy (library fragment, no job).
package imaging;

public interface ImageReaderProxy {
}
