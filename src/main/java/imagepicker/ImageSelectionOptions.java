/*
 * Immutable value holding optional maximum width and height, which may be null, plus a quality,
 * with field-wise equality, hashing and a readable text form.
 */
package imagepicker;

import util.HashUtils;

public final class ImageSelectionOptions {
  public final Double maxWidth;

  public final Double maxHeight;

  public final long quality;

  public ImageSelectionOptions(Double maxWidth, Double maxHeight, long quality) {
    this.maxWidth = maxWidth;
    this.maxHeight = maxHeight;
    this.quality = quality;
  }

  @Override
  public final boolean equals(Object $other) {
    if ($other == null) return false;
    // Only an object of exactly this class can be equal.
    if (!$other.getClass().equals(ImageSelectionOptions.class)) return false;
    if (this == $other) return true;
    ImageSelectionOptions other = (ImageSelectionOptions) $other;
    if (!HashUtils.areEqual(maxWidth, other.maxWidth)) return false;
    if (!HashUtils.areEqual(maxHeight, other.maxHeight)) return false;
    // quality is boxed to a Long for the comparison.
    if (!HashUtils.areEqual(quality, other.quality)) return false;
    return true;
  }

  @Override
  public final int hashCode() {
    // The hash starts from the class's hash and folds in each field in order with multiplier 31,
    // matching the fields equals compares.
    int $result = ImageSelectionOptions.class.hashCode();
    $result = 31 * $result + HashUtils.hashCodeOf(maxWidth);
    $result = 31 * $result + HashUtils.hashCodeOf(maxHeight);
    $result = 31 * $result + HashUtils.hashCodeOf(quality);
    return $result;
  }

  @Override
  public final String toString() {
    return "ImageSelectionOptions(maxWidth=" + maxWidth + ", maxHeight=" + maxHeight + ", quality="
        + quality + ")";
  }
}
