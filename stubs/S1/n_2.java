// Compile stand-in for Media3's Extractor (library fragment, no job).
package S1;

import java.io.IOException;

public interface n_2 {
    boolean c(o_2 input) throws IOException;

    void e(p_2 output);

    void b(long position, long timeUs);

    int a(o_2 input, q_2 seekPosition) throws IOException;

    void release();
}
