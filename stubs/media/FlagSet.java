// Compile stand-in for Media3's FlagSet (library fragment, no job).
package media;

import android.util.SparseBooleanArray;

public final class FlagSet {
    public SparseBooleanArray flags;
}
