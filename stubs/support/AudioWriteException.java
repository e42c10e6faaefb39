// Compile stand-in for Media3's AudioSink.WriteException (library fragment, no job).
package support;

public class AudioWriteException extends Exception {
    public int errorCode;
}
