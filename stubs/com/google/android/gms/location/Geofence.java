// Stand-in for Play services' Geofence and its Builder (a plain stand-in: the built geofence only keeps what was set).
package com.google.android.gms.location;

import android.os.SystemClock;

public interface Geofence {
    int GEOFENCE_TRANSITION_ENTER = 1;
    int GEOFENCE_TRANSITION_EXIT = 2;
    int GEOFENCE_TRANSITION_DWELL = 4;
    long NEVER_EXPIRE = -1L;

    String getRequestId();

    double getLatitude();

    double getLongitude();

    float getRadius();

    /** elapsedRealtime at which the geofence expires, or NEVER_EXPIRE. */
    long getExpirationTime();

    int getTransitionTypes();

    int getNotificationResponsiveness();

    final class Builder {
        private String requestId;
        private double latitude;
        private double longitude;
        private float radius;
        private long expirationDuration = NEVER_EXPIRE;
        private int transitionTypes;
        private int responsiveness;

        public Builder setRequestId(String requestId) {
            this.requestId = requestId;
            return this;
        }

        public Builder setCircularRegion(double latitude, double longitude, float radius) {
            this.latitude = latitude;
            this.longitude = longitude;
            this.radius = radius;
            return this;
        }

        public Builder setExpirationDuration(long durationMillis) {
            this.expirationDuration = durationMillis;
            return this;
        }

        public Builder setTransitionTypes(int transitionTypes) {
            this.transitionTypes = transitionTypes;
            return this;
        }

        public Builder setNotificationResponsiveness(int responsivenessMillis) {
            this.responsiveness = responsivenessMillis;
            return this;
        }

        /**
         * Checks only the request id and the transition types. The Play services builder also
         * throws when no circular region was set, and when the dwell transition is asked for
         * without a non-negative loitering delay. This stub has no setter for that delay.
         */
        public Geofence build() {
            if (requestId == null) {
                throw new IllegalArgumentException("Request ID not set.");
            }
            if (transitionTypes == 0) {
                throw new IllegalArgumentException("Transitions types not set.");
            }
            final String id = requestId;
            final double lat = latitude;
            final double lng = longitude;
            final float r = radius;
            final long expiresAt = expirationDuration < 0 ? NEVER_EXPIRE : SystemClock.elapsedRealtime() + expirationDuration;
            final int types = transitionTypes;
            final int notify = responsiveness;
            return new Geofence() {
                public String getRequestId() { return id; }
                public double getLatitude() { return lat; }
                public double getLongitude() { return lng; }
                public float getRadius() { return r; }
                public long getExpirationTime() { return expiresAt; }
                public int getTransitionTypes() { return types; }
                public int getNotificationResponsiveness() { return notify; }
                public String toString() { return "Geofence[" + id + " " + lat + "," + lng + " r=" + r + "]"; }
            };
        }
    }
}
