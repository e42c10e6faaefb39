// Compile stand-in for Media3's MediaCodecDecoderException (library fragment, no job).
package codec;

public class DecoderException extends Exception {
    public int errorCode;
}
