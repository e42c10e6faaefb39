// Compile stand-in for the record plugin's audio encoder (pub.dev plugin fragment, no job).
package encoding;

public class AudioFrameEncoder {
    public void start() {}

    public void encode(byte[] buffer) {}
}
