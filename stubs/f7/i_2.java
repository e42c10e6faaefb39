// Stand-in for kotlin.collections.ArraysKt (asList, backing listOf(vararg)) under its machine name; hands on to kotlin-stdlib.
package f7;

import java.util.List;
import kotlin.collections.ArraysKt;

public final class i_2 {
    public static <T> List<T> b(T[] elements) { return ArraysKt.asList(elements); }

    /** ArraysKt.toSet (setOf(vararg)) */
    public static <T> java.util.Set<T> n(T[] elements) { return ArraysKt.toSet(elements); }
}
