// Compile stand-in for Media3's ExtractorInput (library fragment, no job).
package S1;

import java.io.IOException;

public interface o_2 {
    boolean e(byte[] target, int offset, int length, boolean allowEndOfInput) throws IOException;

    void readFully(byte[] target, int offset, int length) throws IOException;

    long getPosition();

    void o(int length) throws IOException;
}
