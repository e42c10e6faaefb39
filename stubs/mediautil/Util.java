// Compile stand-in for Media3's Util (DRM error code helpers) (library fragment, no job).
package mediautil;

public final class Util {
    public static int diagnosticErrorCode(String diagnosticInfo) {
        return 0;
    }

    public static int drmErrorCode(int mediaDrmErrorCode) {
        return 0;
    }
}
