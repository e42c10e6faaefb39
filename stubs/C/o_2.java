// Stand-in for R8 outlines of StringBuilder concatenation under their machine name; plain Java.
package C;

public final class o_2 {
    private o_2() {
    }

    /** new StringBuilder(a).append(b).append(c).append(d).append(e) */
    public static StringBuilder p(String a, String b, String c, String d, String e) {
        return new StringBuilder(a).append(b).append(c).append(d).append(e);
    }

    /** new StringBuilder(a).append(b).append(c).append(d).append(e) */
    public static StringBuilder m(String a, int b, String c, int d, String e) {
        return new StringBuilder(a).append(b).append(c).append(d).append(e);
    }

    /** s + value */
    public static String g(int value, String s) {
        return s + value;
    }
}
