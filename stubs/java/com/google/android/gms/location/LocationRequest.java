// Stand-in for Play services location's LocationRequest: the request values a FusedLocationProviderClient
// stand-in hands on to Android's LocationManager, built with LocationRequest.Builder as in the library.
package com.google.android.gms.location;

public final class LocationRequest {
    public static final long IMPLICIT_MIN_UPDATE_INTERVAL = -1L;

    private final int priority;
    private final long intervalMillis;
    private final long minUpdateIntervalMillis;
    private final long maxUpdateDelayMillis;
    private final long durationMillis;
    private final int maxUpdates;
    private final float minUpdateDistanceMeters;
    private final boolean waitForAccurateLocation;
    private final long maxUpdateAgeMillis;

    private LocationRequest(Builder b) {
        priority = b.priority;
        intervalMillis = b.intervalMillis;
        minUpdateIntervalMillis = b.minUpdateIntervalMillis == IMPLICIT_MIN_UPDATE_INTERVAL
                ? b.intervalMillis : Math.min(b.minUpdateIntervalMillis, b.intervalMillis);
        maxUpdateDelayMillis = Math.max(b.maxUpdateDelayMillis, b.intervalMillis);
        durationMillis = b.durationMillis;
        maxUpdates = b.maxUpdates;
        minUpdateDistanceMeters = b.minUpdateDistanceMeters;
        waitForAccurateLocation = b.waitForAccurateLocation;
        maxUpdateAgeMillis = b.maxUpdateAgeMillis == -1L ? b.intervalMillis : b.maxUpdateAgeMillis;
    }

    public int getPriority() {
        return priority;
    }

    public long getIntervalMillis() {
        return intervalMillis;
    }

    public long getMinUpdateIntervalMillis() {
        return minUpdateIntervalMillis;
    }

    public long getMaxUpdateDelayMillis() {
        return maxUpdateDelayMillis;
    }

    public long getDurationMillis() {
        return durationMillis;
    }

    public int getMaxUpdates() {
        return maxUpdates;
    }

    public float getMinUpdateDistanceMeters() {
        return minUpdateDistanceMeters;
    }

    public boolean isWaitForAccurateLocation() {
        return waitForAccurateLocation;
    }

    public long getMaxUpdateAgeMillis() {
        return maxUpdateAgeMillis;
    }

    public static final class Builder {
        private int priority = Priority.PRIORITY_BALANCED_POWER_ACCURACY;
        private long intervalMillis;
        private long minUpdateIntervalMillis = IMPLICIT_MIN_UPDATE_INTERVAL;
        private long maxUpdateDelayMillis = 0L;
        private long durationMillis = Long.MAX_VALUE;
        private int maxUpdates = Integer.MAX_VALUE;
        private float minUpdateDistanceMeters = 0.0f;
        private boolean waitForAccurateLocation = true;
        private long maxUpdateAgeMillis = -1L;

        public Builder(int priority, long intervalMillis) {
            setIntervalMillis(intervalMillis);
            setPriority(priority);
        }

        public Builder(long intervalMillis) {
            setIntervalMillis(intervalMillis);
        }

        public Builder setPriority(int priority) {
            if (priority != Priority.PRIORITY_HIGH_ACCURACY && priority != Priority.PRIORITY_BALANCED_POWER_ACCURACY
                    && priority != Priority.PRIORITY_LOW_POWER && priority != Priority.PRIORITY_PASSIVE) {
                throw new IllegalArgumentException("priority " + priority + " must be a Priority.PRIORITY_* constant");
            }
            this.priority = priority;
            return this;
        }

        public Builder setIntervalMillis(long intervalMillis) {
            if (intervalMillis < 0L) {
                throw new IllegalArgumentException("intervalMillis must be greater than or equal to 0");
            }
            this.intervalMillis = intervalMillis;
            return this;
        }

        public Builder setMinUpdateIntervalMillis(long minUpdateIntervalMillis) {
            if (minUpdateIntervalMillis != IMPLICIT_MIN_UPDATE_INTERVAL && minUpdateIntervalMillis < 0L) {
                throw new IllegalArgumentException(
                        "minUpdateIntervalMillis must be greater than or equal to 0, or IMPLICIT_MIN_UPDATE_INTERVAL");
            }
            this.minUpdateIntervalMillis = minUpdateIntervalMillis;
            return this;
        }

        public Builder setMinUpdateDistanceMeters(float minUpdateDistanceMeters) {
            if (minUpdateDistanceMeters < 0.0f) {
                throw new IllegalArgumentException("minUpdateDistanceMeters must be greater than or equal to 0");
            }
            this.minUpdateDistanceMeters = minUpdateDistanceMeters;
            return this;
        }

        public Builder setMaxUpdateDelayMillis(long maxUpdateDelayMillis) {
            if (maxUpdateDelayMillis < 0L) {
                throw new IllegalArgumentException("maxUpdateDelayMillis must be greater than or equal to 0");
            }
            this.maxUpdateDelayMillis = maxUpdateDelayMillis;
            return this;
        }

        public Builder setDurationMillis(long durationMillis) {
            if (durationMillis <= 0L) {
                throw new IllegalArgumentException("durationMillis must be greater than 0");
            }
            this.durationMillis = durationMillis;
            return this;
        }

        public Builder setMaxUpdates(int maxUpdates) {
            if (maxUpdates <= 0) {
                throw new IllegalArgumentException("maxUpdates must be greater than 0");
            }
            this.maxUpdates = maxUpdates;
            return this;
        }

        public Builder setWaitForAccurateLocation(boolean waitForAccurateLocation) {
            this.waitForAccurateLocation = waitForAccurateLocation;
            return this;
        }

        public Builder setMaxUpdateAgeMillis(long maxUpdateAgeMillis) {
            if (maxUpdateAgeMillis != -1L && maxUpdateAgeMillis < 0L) {
                throw new IllegalArgumentException("maxUpdateAgeMillis must be greater than or equal to 0");
            }
            this.maxUpdateAgeMillis = maxUpdateAgeMillis;
            return this;
        }

        public LocationRequest build() {
            return new LocationRequest(this);
        }
    }
}
