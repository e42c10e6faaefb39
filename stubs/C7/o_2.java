// Stand-in for kotlin.text.StringsKt (startsWith/endsWith) under its machine name; hands on to kotlin-stdlib.
package C7;

import kotlin.text.StringsKt;

public final class o_2 {
    public static boolean e(String text, String suffix) { return StringsKt.endsWith(text, suffix, false); }

    public static boolean i(String text, String prefix, boolean ignoreCase) { return StringsKt.startsWith(text, prefix, ignoreCase); }
}
