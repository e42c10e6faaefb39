// Stand-in for kotlin.collections.EmptySet under its machine name (q = INSTANCE); hands on to kotlin-stdlib.
package f7;

import java.util.Set;

public final class u_2 {
    public static final Set q = kotlin.collections.SetsKt.emptySet();

    private u_2() {
    }
}
