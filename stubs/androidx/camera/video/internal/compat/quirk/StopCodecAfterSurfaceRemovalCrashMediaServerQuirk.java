// Compile stand-in for camera-video's StopCodecAfterSurfaceRemovalCrashMediaServerQuirk (library fragment, no job).
package androidx.camera.video.internal.compat.quirk;

public class StopCodecAfterSurfaceRemovalCrashMediaServerQuirk {
}
