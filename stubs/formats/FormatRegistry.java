// Compile stand-in for flutter_image_compress's FormatRegister (pub.dev plugin fragment, no job).
package formats;

import format.FormatHandler;
import java.util.Map;

public class FormatRegistry {
    public static Map<Integer, FormatHandler> handlers;
}
