// Stand-in for kotlin.ranges.RangesKt (until) under its machine name; hands on to kotlin-stdlib.
package l4;

public final class Z3_2 {
    private Z3_2() {
    }

    /** RangesKt.until */
    public static z7.a_2 b(int from, int to) {
        return new z7.a_2(kotlin.ranges.RangesKt.until(from, to));
    }
}
