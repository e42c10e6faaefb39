// Stand-in for kotlin.ranges.IntRange under its machine name; hands on to kotlin-stdlib.
package z7;

public class a_2 implements Iterable<Integer> {
    public final kotlin.ranges.IntRange range;

    public a_2(kotlin.ranges.IntRange range) {
        this.range = range;
    }

    @Override
    public b_2 iterator() {
        return new b_2(range.iterator());
    }
}
