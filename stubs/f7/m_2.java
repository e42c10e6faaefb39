// Stand-in for kotlin.collections.CollectionsKt (collectionSizeOrDefault) under its machine name; hands on to kotlin-stdlib.
package f7;

public final class m_2 {
    private m_2() {
    }

    public static int k(Iterable items, int defaultSize) {
        return kotlin.collections.CollectionsKt.collectionSizeOrDefault(items, defaultSize);
    }
}
