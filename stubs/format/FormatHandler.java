// Compile stand-in for flutter_image_compress's FormatHandler (pub.dev plugin fragment, no job).
package format;

import android.content.Context;
import java.io.OutputStream;

public interface FormatHandler {
    void compress(Context context, byte[] data, OutputStream out, int width, int height, int quality, int rotation, boolean keepExif, int inSampleSize);
}
