/*
 * Holds an encrypted offline database key as its ciphertext and IV byte arrays.
 */
package app.widget;

import java.util.Arrays;

import kotlin.jvm.internal.Intrinsics;

public final class WrappedOfflineDatabaseKey {
    public final byte[] ciphertext;
    public final byte[] iv;

    /**
     * The arrays are stored as given, so later changes by the caller show through.
     */
    public WrappedOfflineDatabaseKey(byte[] ciphertext, byte[] iv) {
        this.ciphertext = ciphertext;
        this.iv = iv;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof WrappedOfflineDatabaseKey)) {
            return false;
        }
        WrappedOfflineDatabaseKey wrappedOfflineDatabaseKey = (WrappedOfflineDatabaseKey) obj;
        // areEqual falls back to Object.equals, which for arrays compares references, while
        // hashCode and toString use the array contents.
        if (!Intrinsics.areEqual(this.ciphertext, wrappedOfflineDatabaseKey.ciphertext)) {
            return false;
        }
        return Intrinsics.areEqual(this.iv, wrappedOfflineDatabaseKey.iv);
    }

    @Override
    public final int hashCode() {
        // Combines as ciphertext hash times 31 plus IV hash.
        return Arrays.hashCode(this.iv) + ((Arrays.hashCode(this.ciphertext) + 0) * 31);
    }

    @Override
    public final String toString() {
        return "WrappedOfflineDatabaseKey(" + "ciphertext=" + Arrays.toString(this.ciphertext) + ", iv=" + Arrays.toString(this.iv) + ")";
    }
}
