// Stand-in for androidx.core's ColorUtils under its machine name (androidx.core is not served); hands on to android.graphics.Color.
package z0;

import android.graphics.Color;

public final class a_2 {
    private a_2() {
    }

    /** ColorUtils.calculateContrast of two opaque colours: (lighter + 0.05) / (darker + 0.05). */
    public static double b(int foreground, int background) {
        return (Math.max(Color.luminance(foreground), Color.luminance(background)) + 0.05) / (Math.min(Color.luminance(foreground), Color.luminance(background)) + 0.05);
    }

    /** ColorUtils.setAlphaComponent */
    public static int f(int color, int alpha) {
        return (color & 0x00ffffff) | (alpha << 24);
    }
}
