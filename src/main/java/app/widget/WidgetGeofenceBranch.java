/*
 * Represents one geofenced branch: an id, a latitude and longitude, a radius in meters and the
 * card ids linked to it. Equality and hashing use all five values.
 */
package app.widget;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

import m4.s2_2;

public final class WidgetGeofenceBranch {
    public final List<String> cardIds;
    public final String branchId;
    public final double lat;
    public final double lng;
    public final int radiusMeters;

    public WidgetGeofenceBranch(String branchId, double lat, double lng, int radiusMeters,
                                List<String> cardIds) {
        this.branchId = branchId;
        this.lat = lat;
        this.lng = lng;
        this.radiusMeters = radiusMeters;
        this.cardIds = cardIds;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof WidgetGeofenceBranch)) {
            return false;
        }
        WidgetGeofenceBranch other = (WidgetGeofenceBranch) o;
        if (!Intrinsics.areEqual(branchId, other.branchId)) {
            return false;
        }
        // Double.compare is used instead of ==, so NaN equals NaN and 0.0 differs from -0.0. This
        // keeps equals in line with Double.hashCode.
        if (Double.compare(lat, other.lat) != 0) {
            return false;
        }
        if (Double.compare(lng, other.lng) != 0) {
            return false;
        }
        if (radiusMeters != other.radiusMeters) {
            return false;
        }
        // List equality depends on order: cards [a, b] and [b, a] make two branches unequal.
        if (!Intrinsics.areEqual(cardIds, other.cardIds)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // branchId and cardIds are dereferenced without null checks, so both must be non-null for
        // hashCode to work.
        int result = branchId.hashCode() * 31;
        int withLat = (Double.hashCode(lat) + result) * 31;
        int withLng = (Double.hashCode(lng) + withLat) * 31;
        int withRadius = s2_2.a(radiusMeters, withLng, 31);
        return cardIds.hashCode() + withRadius;
    }

    @Override
    public final String toString() {
        return "PelsatecWidgetGeofenceBranch(branchId=" + branchId + ", lat=" + lat + ", lng=" + lng
                + ", radiusMeters=" + radiusMeters + ", cardIds=" + cardIds + ")";
    }
}
