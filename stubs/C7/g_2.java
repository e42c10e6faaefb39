// Stand-in for kotlin.text.StringsKt (trim and friends) under its machine name; hands on to kotlin-stdlib.
package C7;

import kotlin.text.StringsKt;

public final class g_2 {
    public static CharSequence B(CharSequence text) { return StringsKt.trim(text); }

    /** StringsKt.isBlank */
    public static boolean p(CharSequence text) { return StringsKt.isBlank(text); }

    /** StringsKt.indexOf$default(text, ch, startIndex) with ignoreCase false */
    public static int m(CharSequence text, char ch, int startIndex, int defaultsMask) { return StringsKt.indexOf(text, ch, startIndex, false); }
}
