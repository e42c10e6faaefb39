package app.widget;

import java.util.Set;

public abstract class ThemeModes {
    /**
     * The allowed theme names are system, light and dark.
     */
    public static final Set<String> validThemes = f7.i_2.n(new String[] {"system", "light", "dark"});
}
