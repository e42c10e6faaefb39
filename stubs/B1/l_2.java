// Compile stand-in for Media3's StartOffsetExtractorInput / StartOffsetExtractorOutput, merged (library fragment, no job).
package B1;

import S1.F_2;
import S1.o_2;
import S1.p_2;
import S1.r_2;

public class l_2 implements o_2, p_2 {
    public l_2(o_2 input, long startOffset) {
    }

    public l_2(long startOffset, p_2 output, int kind) {
    }

    public boolean e(byte[] target, int offset, int length, boolean allowEndOfInput) { return false; }

    public void readFully(byte[] target, int offset, int length) {}

    public long getPosition() { return 0L; }

    public void o(int length) {}

    public F_2 s(int id, int type) { return null; }

    public void g() {}

    public void b(r_2 seekMap) {}
}
