// Compile stand-in for datatransport's CCT HttpResponse (library fragment, no job).
package G1;

public class g_2 {
    public g_2(int code, java.net.URL redirectUrl, long nextRequestMillis) {
    }
}
