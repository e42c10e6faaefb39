// Compile stand-in for CameraX's SafeCloseImageReaderProxy (library fragment, no job).
package camera;

import imaging.ImageReaderProxy;

public class ForwardingImageReader implements ImageReaderProxy {
}
