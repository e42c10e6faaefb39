// Stand-in for kotlin.Unit under its machine name (a = Unit.INSTANCE); hands on to kotlin-stdlib.
package e7;

public final class o_2 {
    public static final kotlin.Unit a = kotlin.Unit.INSTANCE;

    private o_2() {
    }
}
