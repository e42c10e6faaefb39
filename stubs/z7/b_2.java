// Stand-in for kotlin.ranges.IntProgressionIterator under its machine name (s = hasNext); hands on to kotlin-stdlib.
package z7;

public final class b_2 extends kotlin.collections.IntIterator {
    private final kotlin.collections.IntIterator iterator;
    public boolean s;

    public b_2(kotlin.collections.IntIterator iterator) {
        this.iterator = iterator;
        this.s = iterator.hasNext();
    }

    @Override
    public boolean hasNext() {
        return s;
    }

    @Override
    public int nextInt() {
        int value = iterator.nextInt();
        s = iterator.hasNext();
        return value;
    }
}
