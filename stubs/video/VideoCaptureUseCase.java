// Compile stand-in for CameraX's VideoCapture (library fragment, no job).
package video;

import pipeline.ErrorListener;

public class VideoCaptureUseCase {
    public ErrorListener errorListener;

    public void resetPipeline() {}
}
