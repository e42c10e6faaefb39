// Compile stand-in for datatransport's CCT LogResponse (library fragment, no job).
package q3;

import java.io.Reader;

public class u_2 {
    public long a;

    public static u_2 a(Reader reader) {
        return null;
    }
}
