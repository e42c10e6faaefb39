/*
 * Keeps a fixed set of the three theme names: system, light and dark.
 */
package app.widget;

import java.util.Set;
import kotlin.collections.ArraysKt;

public abstract class ThemeModes {
    public static final Set<String> validThemes = ArraysKt.toSet(new String[] {"system", "light", "dark"});
}
