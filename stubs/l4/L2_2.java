// Stand-in for kotlin.io.CloseableKt (closeFinally) under its machine name; hands on to kotlin-stdlib.
package l4;

import java.io.Closeable;
import kotlin.io.CloseableKt;

public final class L2_2 {
    public static void a(Closeable closeable, Throwable cause) { CloseableKt.closeFinally(closeable, cause); }
}
