// Stand-in for kotlin.collections.EmptyList under its machine name (q = INSTANCE); hands on to kotlin-stdlib.
package f7;

import java.util.List;

public final class s {
    public static final List q = kotlin.collections.CollectionsKt.emptyList();

    private s() {
    }
}
