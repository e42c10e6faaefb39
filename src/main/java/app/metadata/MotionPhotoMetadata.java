/*
 * Immutable value holding the start position and size of a photo part and of a video part, plus
 * the photo presentation time in microseconds. equals, hashCode and toString each use all five
 * fields, so two instances with the same numbers are interchangeable as map keys or in sets.
 */
package app.metadata;

import r1.A_2;

public final class MotionPhotoMetadata implements A_2 {
    public final long photoStartPosition;
    public final long photoSize;
    public final long photoPresentationTimestampUs;
    public final long videoStartPosition;
    public final long videoSize;

    public MotionPhotoMetadata(
            long photoStartPosition,
            long photoSize,
            long photoPresentationTimestampUs,
            long videoStartPosition,
            long videoSize) {
        this.photoStartPosition = photoStartPosition;
        this.photoSize = photoSize;
        this.photoPresentationTimestampUs = photoPresentationTimestampUs;
        this.videoStartPosition = videoStartPosition;
        this.videoSize = videoSize;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Requires exactly this class, then compares all five longs by value.
        if (obj == null || MotionPhotoMetadata.class != obj.getClass()) {
            return false;
        }
        MotionPhotoMetadata other = (MotionPhotoMetadata) obj;
        return photoStartPosition == other.photoStartPosition
                && photoSize == other.photoSize
                && photoPresentationTimestampUs == other.photoPresentationTimestampUs
                && videoStartPosition == other.videoStartPosition
                && videoSize == other.videoSize;
    }

    @Override
    public final int hashCode() {
        // Starts from 17 and applies h = 31 * h + Long.hashCode(field) for each field in
        // declaration order; with every field zero that is 17 * 31^5 = 486695567, and larger
        // values simply wrap on int overflow.
        return Long.hashCode(videoSize)
                + ((Long.hashCode(videoStartPosition)
                        + ((Long.hashCode(photoPresentationTimestampUs)
                                        + ((Long.hashCode(photoSize) + ((Long.hashCode(photoStartPosition) + 527) * 31)) * 31))
                                * 31))
                        * 31);
    }

    @Override
    public final String toString() {
        return "Motion photo metadata: photoStartPosition="
                + photoStartPosition
                + ", photoSize="
                + photoSize
                + ", photoPresentationTimestampUs="
                + photoPresentationTimestampUs
                + ", videoStartPosition="
                + videoStartPosition
                + ", videoSize="
                + videoSize;
    }
}
