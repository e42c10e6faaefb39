// Stand-in for kotlin.Pair under its machine name (q = first, r = second); hands on to kotlin-stdlib.
package e7;

public final class g_2<A, B> {
    public final A q;
    public final B r;

    public g_2(A first, B second) {
        this.q = first;
        this.r = second;
    }

    /** The same pair as a kotlin.Pair. */
    public kotlin.Pair<A, B> toPair() {
        return new kotlin.Pair<>(q, r);
    }
}
