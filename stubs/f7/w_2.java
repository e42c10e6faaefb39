// Stand-in for kotlin.collections.MapsKt (mapOf) under its machine name; hands on to kotlin-stdlib.
package f7;

import java.util.Map;
import kotlin.Pair;
import kotlin.collections.MapsKt;

public final class w_2 {
    @SafeVarargs
    public static <K, V> Map<K, V> f(Pair<? extends K, ? extends V>... pairs) { return MapsKt.mapOf(pairs); }

    /** MapsKt.mapOf of e7.g_2 pairs (the kotlin.Pair stand-in) */
    public static Map f(e7.g_2... pairs) { return MapsKt.mapOf(java.util.Arrays.stream(pairs).map(e7.g_2::toPair).toArray(Pair[]::new)); }

    /** MapsKt.mapCapacity */
    public static int d(int expectedSize) { return MapsKt.mapCapacity(expectedSize); }

    /** MapsKt.createMapBuilder */
    public static g7.f_2 b() { return new g7.f_2(); }

    /** MapsKt.build: the built map, read-only */
    public static Map a(g7.f_2 builder) { return java.util.Collections.unmodifiableMap(builder); }
}
