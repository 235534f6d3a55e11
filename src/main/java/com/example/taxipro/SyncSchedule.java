/*
 * Tracks when a keyed item that expires at expiresAt should next be refreshed. create builds the
 * object and picks the first check time, and schedule recomputes nextAt and due.
 */
package com.example.taxipro;

public final class SyncSchedule {
    public String key = "";
    public long expiresAt;
    public boolean immediate;
    public long updatedAt;
    public int failures;
    public boolean consumed;
    public boolean due;
    public long nextAt;
    public int attempts;

    public final void schedule(long nowMs) {
        // The refresh targets 10 minutes (600000 ms) before expiry. For example, with expiresAt
        // 3,600,000 and now 0, refreshAt is 3,000,000 and halfway is 1,800,000, so nextAt becomes
        // 1,800,000 while failures stays under 2.
        long refreshAt = this.expiresAt - 600_000L;
        if (refreshAt <= nowMs) {
            this.due = true;
            this.nextAt = nowMs;
        } else {
            this.due = false;
            if (this.failures < 2) {
                long halfway = nowMs + (this.expiresAt - nowMs) / 2L;
                this.nextAt = Math.min(refreshAt, halfway);
            } else {
                this.nextAt = refreshAt;
            }
        }
    }

    public final boolean isReady(boolean locationUsable) {
        // Ready requires a non-empty key, not consumed, a usable location and a positive expiry.
        return !this.key.isEmpty() && !this.consumed && locationUsable && this.expiresAt > 0L;
    }

    public static SyncSchedule create(String hash, long nowMs, long endTimeMs, boolean canReal, long creationTimeMs) {
        SyncSchedule schedule = new SyncSchedule();
        schedule.key = hash;
        schedule.expiresAt = endTimeMs;
        schedule.immediate = canReal;
        schedule.updatedAt = creationTimeMs;

        if (canReal) {
            schedule.schedule(nowMs);
        } else {
            // Without canReal, a positive creation time is used unless it is already past.
            // Otherwise the next check is 5 minutes from now.
            long checkAt = creationTimeMs > 0L ? Math.max(nowMs, creationTimeMs) : nowMs + 300_000L;
            schedule.nextAt = checkAt;
        }
        return schedule;
    }
}
