/*
 * Immutable value wrapping one presentation time in microseconds; equality, hash and string all
 * depend on that single field.
 */
package app.metadata;

import r1.A_2;

public final class ThumbnailMetadata implements A_2 {
    public final long presentationTimeUs;

    public ThumbnailMetadata(long presentationTimeUs) {
        this.presentationTimeUs = presentationTimeUs;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || ThumbnailMetadata.class != obj.getClass()) {
            return false;
        }
        return presentationTimeUs == ((ThumbnailMetadata) obj).presentationTimeUs;
    }

    @Override
    public final int hashCode() {
        // The same 17 and 31 scheme applied to one field, 17 * 31 + hash, so a time of 1000 hashes
        // to 1527.
        return Long.hashCode(presentationTimeUs) + 527;
    }

    @Override
    public final String toString() {
        return "ThumbnailMetadata: presentationTimeUs=" + presentationTimeUs;
    }
}
