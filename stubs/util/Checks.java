// Compile stand-in for androidx.core's Preconditions.checkArgumentFinite as image_picker's ImageResizer calls it (library fragment, no job).
package util;

public final class Checks {
    public static float checkDimension(float value, String valueName) {
        return value;
    }
}
