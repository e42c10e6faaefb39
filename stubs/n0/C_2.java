// Compile stand-in for camera-video's EncoderImpl (library fragment, no job).
package n0;

public class C_2 {
    public y_2 v;
    public String a;
    public Object f;
    public boolean D, s, C;
    public android.media.MediaCodec e;

    public void e() {}

    public void f() {}

    public void h() {}

    public void j(y_2 state) {}

    public void l() {}

    public Object n(Long value) {
        return null;
    }
}
