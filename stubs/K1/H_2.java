// Compile stand-in for a VideoEncoderSession configure resolver (library fragment, no job).
package K1;

public class H_2 {
    public H_2(Object session, Object surfaceRequest, Object config, int kind) {}
}
