/*
 * Immutable pair of a SourceType and a CameraDevice describing where media comes from, with value
 * equality over both fields.
 */
package imagepicker;

import util.HashUtils;

public final class SourceSpecification {
  public final SourceType type;

  public final CameraDevice camera;

  public SourceSpecification(SourceType type, CameraDevice camera) {
    this.type = type;
    this.camera = camera;
  }

  @Override
  public final boolean equals(Object $other) {
    if ($other == null) return false;
    // Only an object of exactly this class can be equal.
    if (!$other.getClass().equals(SourceSpecification.class)) return false;
    if (this == $other) return true;
    SourceSpecification other = (SourceSpecification) $other;
    if (!HashUtils.areEqual(type, other.type)) return false;
    if (!HashUtils.areEqual(camera, other.camera)) return false;
    return true;
  }

  @Override
  public final int hashCode() {
    // The fields are combined in declaration order with multiplier 31, so swapping values between
    // fields changes the hash.
    int $result = SourceSpecification.class.hashCode();
    $result = 31 * $result + HashUtils.hashCodeOf(type);
    $result = 31 * $result + HashUtils.hashCodeOf(camera);
    return $result;
  }

  @Override
  public final String toString() {
    return "SourceSpecification(type=" + type + ", camera=" + camera + ")";
  }
}
