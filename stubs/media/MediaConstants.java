// Compile stand-in for Media3's C (DRM scheme UUIDs) (library fragment, no job).
package media;

import java.util.UUID;

public final class MediaConstants {
    public static UUID WIDEVINE_UUID;
    public static UUID PLAYREADY_UUID;
    public static UUID CLEARKEY_UUID;
}
