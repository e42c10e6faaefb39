// Compile stand-in for a VideoEncoderSession future resolver (library fragment, no job).
package g0;

public class T_2 {
    public T_2(Object session, int kind) {}
}
