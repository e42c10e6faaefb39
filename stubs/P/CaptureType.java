// Compile stand-in for camera-core's UseCaseConfigFactory.CaptureType (library fragment, no job).
package P;

public enum CaptureType {
    STREAM_SHARING
}
