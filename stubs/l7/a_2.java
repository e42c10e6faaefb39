// Stand-in for kotlin.enums.EnumEntries under its machine name; hands on to kotlin-stdlib.
package l7;

public interface a_2 {
    /** The entries as kotlin's EnumEntries. */
    kotlin.enums.EnumEntries entries();
}
