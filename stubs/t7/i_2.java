// Stand-in for kotlin.jvm.internal.Intrinsics under its machine name; hands on to kotlin-stdlib.
package t7;

import kotlin.jvm.internal.Intrinsics;

public final class i_2 {
    public static void e(Object value, String paramName) { Intrinsics.checkNotNullParameter(value, paramName); }

    public static boolean a(Object first, Object second) { return Intrinsics.areEqual(first, second); }

    public static void d(Object value, String expression) { Intrinsics.checkNotNullExpressionValue(value, expression); }

    public static void h(String propertyName) { Intrinsics.throwUninitializedPropertyAccessException(propertyName); }
}
