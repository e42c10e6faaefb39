// Compile stand-in for Media3's Mp4Extractor (library fragment, no job).
package m2;

import S1.o_2;
import S1.p_2;
import S1.q_2;

public class m_2 implements S1.n_2 {
    public m_2(p2.j subtitleParserFactory, int flags) {
    }

    public boolean c(o_2 input) { return false; }

    public void e(p_2 output) {}

    public void b(long position, long timeUs) {}

    public int a(o_2 input, q_2 seekPosition) { return 0; }

    public void release() {}
}
