// Stand-in for kotlin.math.MathKt (roundToInt) under its machine name; hands on to kotlin-stdlib.
package l4;

public final class y3_2 {
    private y3_2() {
    }

    public static int a(float value) {
        return kotlin.math.MathKt.roundToInt(value);
    }
}
