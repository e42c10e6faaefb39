/*
 * Immutable wrapper around one ImageSelectionOptions, possibly null, whose equality, hash and text
 * form depend only on that value.
 */
package imagepicker;

import util.HashUtils;

public final class MediaSelectionOptions {
  public final ImageSelectionOptions imageSelectionOptions;

  public MediaSelectionOptions(ImageSelectionOptions imageSelectionOptions) {
    this.imageSelectionOptions = imageSelectionOptions;
  }

  @Override
  public final boolean equals(Object $other) {
    if ($other == null) return false;
    if (!$other.getClass().equals(MediaSelectionOptions.class)) return false;
    if (this == $other) return true;
    MediaSelectionOptions other = (MediaSelectionOptions) $other;
    // The nested options are compared with HashUtils.areEqual.
    if (!HashUtils.areEqual(imageSelectionOptions, other.imageSelectionOptions)) return false;
    return true;
  }

  @Override
  public final int hashCode() {
    // Seeding with the class hash gives equal wrapped options a different hash here than in other
    // wrapper types.
    int $result = MediaSelectionOptions.class.hashCode();
    $result = 31 * $result + HashUtils.hashCodeOf(imageSelectionOptions);
    return $result;
  }

  @Override
  public final String toString() {
    return "MediaSelectionOptions(imageSelectionOptions=" + imageSelectionOptions + ")";
  }
}
