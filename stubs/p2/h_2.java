// Compile stand-in for Media3's subtitle extractor output (library fragment, no job).
package p2;

import java.util.List;

public class h_2 {
    public List<g_2> c;
    public long j;

    public void f(g_2 sample) {
    }
}
