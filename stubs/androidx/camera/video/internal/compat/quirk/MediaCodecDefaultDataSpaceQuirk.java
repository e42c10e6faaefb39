// Compile stand-in for camera-video's MediaCodecDefaultDataSpaceQuirk (library fragment, no job).
package androidx.camera.video.internal.compat.quirk;

public class MediaCodecDefaultDataSpaceQuirk {
}
