// Stand-in for a merged class under its machine name: kind 14 is ZXing's MultiFormatWriter (com.google.zxing:core), to which C hands on.
package x5;

import java.util.Map;

public final class a_2 {
    public final int kind;

    public a_2(int kind) {
        this.kind = kind;
    }

    /** MultiFormatWriter.encode(contents, format, 0, 0, hints): the natural module matrix, unscaled. */
    public R5.b_2 C(String contents, O5.a_2 format, Map hints) throws O5.g_2 {
        try {
            return new R5.b_2(new com.google.zxing.MultiFormatWriter().encode(contents, format.real(), 0, 0, O5.b_2.real(hints)));
        } catch (com.google.zxing.WriterException e) {
            throw new O5.g_2(e);
        }
    }

    /** Compile stand-in for Media3's CueEncoder.encode under this machine name (library fragment, no job). */
    public static byte[] e(Object cues, long durationUs) {
        return null;
    }
}
