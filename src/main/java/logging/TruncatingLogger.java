package logging;

import k4.z5_2;

public abstract class TruncatingLogger implements AutoCloseable {
    // Labels of 124 characters or more are cut to 124 and end in "...".
    public static String truncate(String str) {
        if (str.length() < 124) {
            return str;
        }
        // A 130-character label becomes its first 124 characters plus "...", 127 in all.
        String substring = str.substring(0, 124);
        return substring + "...";
    }

    public static void log(final String str) {
        // A null str throws in truncate before z5_2.a is reached.
        z5_2.a(truncate(str));
    }
}
