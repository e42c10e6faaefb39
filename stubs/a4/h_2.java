// Compile stand-in for a VideoEncoderSession future callback (library fragment, no job).
package a4;

public class h_2 {
    public h_2(int kind, Object session) {}
}
