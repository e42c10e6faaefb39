// Compile stand-in for Media3's AudioSink.InitializationException (library fragment, no job).
package support;

public class AudioInitException extends Exception {
}
