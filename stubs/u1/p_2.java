// Compile stand-in for Media3's ParsableByteArray (a = data; library fragment, no job).
package u1;

public class p_2 {
    public byte[] a;

    public p_2(int limit) {
        this.a = new byte[limit];
    }

    public void M(int position) {}

    public long B() { return 0L; }

    public int m() { return 0; }

    public long F() { return 0L; }
}
