// Compile stand-in for CameraX's SessionConfig.ErrorListener (library fragment, no job).
package pipeline;

public interface ErrorListener {}
