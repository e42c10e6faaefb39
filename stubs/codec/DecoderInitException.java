// Compile stand-in for Media3's MediaCodecRenderer.DecoderInitializationException (library fragment, no job).
package codec;

public class DecoderInitException extends Exception {
    public String diagnosticInfo;
}
