// Compile stand-in for flutter_image_compress's Exif reader (pub.dev plugin fragment, no job).
package exif;

import java.io.InputStream;

public class ExifReader {
    public ExifReader(InputStream input) {}

    public int readRotation() { return 0; }
}
