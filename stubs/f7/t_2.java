// Stand-in for kotlin.collections.EmptyMap under its machine name (q = INSTANCE); hands on to kotlin-stdlib.
package f7;

import java.util.Map;

public final class t_2 {
    public static final Map q = kotlin.collections.MapsKt.emptyMap();

    private t_2() {
    }
}
