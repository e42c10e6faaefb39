// Stand-in for kotlin.enums.EnumEntriesList under its machine name; hands on to kotlin-stdlib.
package l7;

public final class b_2 implements a_2 {
    private final kotlin.enums.EnumEntries entries;

    public b_2(Enum[] values) {
        this.entries = kotlin.enums.EnumEntriesKt.enumEntries(values);
    }

    @Override
    public kotlin.enums.EnumEntries entries() {
        return entries;
    }
}
