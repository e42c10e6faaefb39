// Stand-in for kotlin.ResultKt (createFailure) under its machine name; hands on to kotlin-stdlib.
package k4;

import kotlin.ResultKt;

public final class S7_2 {
    public static Object a(Throwable exception) { return ResultKt.createFailure(exception); }
}
