/*
 * Extends e_2 with a mutable timestamp field, passing mode through unchanged.
 */
package app.metadata;

import x1.e_2;

public final class MotionPhotoHolder extends e_2 {
    public long timestamp;

    public MotionPhotoHolder(int mode) {
        super(mode);
    }
}
