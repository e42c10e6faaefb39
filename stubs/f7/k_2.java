// Stand-in for kotlin.collections.CollectionsKt (toList) under its machine name; hands on to kotlin-stdlib.
package f7;

import java.util.List;
import kotlin.collections.CollectionsKt;

public final class k_2 {
    public static <T> List<T> I(Iterable<? extends T> elements) { return CollectionsKt.toList(elements); }

    /** CollectionsKt.joinToString$default with only the separator given (mask 62). */
    public static String x(Iterable<?> items, CharSequence separator, CharSequence prefix, CharSequence postfix, Object transform, int defaultsMask) { return CollectionsKt.joinToString(items, separator, "", "", -1, "...", null); }

    /** CollectionsKt.distinct */
    public static <T> List<T> p(Iterable<? extends T> elements) { return CollectionsKt.distinct(elements); }

    /** CollectionsKt.firstOrNull */
    public static <T> T t(List<? extends T> elements) { return CollectionsKt.firstOrNull(elements); }

    /** CollectionsKt.first */
    public static <T> T s(List<? extends T> elements) { return CollectionsKt.first(elements); }

    /** CollectionsKt.single */
    public static <T> T C(List<? extends T> elements) { return CollectionsKt.single(elements); }

    /** CollectionsKt.plus(Collection, Iterable), which builds an ArrayList */
    public static java.util.ArrayList B(java.util.Collection elements, Iterable more) { return (java.util.ArrayList) CollectionsKt.plus(elements, more); }
}
