// Stand-in for kotlin.collections.ArraysKt.copyOfRangeToIndexCheck under its machine name; hands on to kotlin-stdlib.
package k4;

public final class f8 {
    private f8() {
    }

    public static void a(int toIndex, int size) {
        kotlin.collections.ArraysKt.copyOfRangeToIndexCheck(toIndex, size);
    }
}
