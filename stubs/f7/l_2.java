// Stand-in for kotlin.collections.CollectionsKt (arrayListOf) under its machine name; hands on to kotlin-stdlib.
package f7;

import java.util.ArrayList;
import kotlin.collections.CollectionsKt;

public final class l_2 {
    @SafeVarargs
    public static <T> ArrayList<T> a(T... elements) { return CollectionsKt.arrayListOf(elements); }

    /** CollectionsKt.createListBuilder */
    public static g7.c_2 c() { return new g7.c_2(); }

    /** CollectionsKt.build: the built list, read-only */
    public static java.util.List b(g7.c_2 builder) { return java.util.Collections.unmodifiableList(builder); }

    /** CollectionsKt.listOf(element) */
    public static <T> java.util.List<T> f(T element) { return CollectionsKt.listOf(element); }
}
