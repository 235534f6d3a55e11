/*
 * Mutable record of one flight entry whose time fields are milliseconds. Its helpers use the
 * one-letter status and the start time to decide whether the entry is still active or current at a
 * given moment. Other helpers check whether it matches a search key, whether it is a redirect or
 * alert case, and which colour stands for its status.
 */
package com.example.taxipro;

public final class Flight {
    public String code = "";
    public String plate = "";
    public String searchWords = "";
    public long startTime;
    public long scheduledTime;
    public long expiresAt;
    public String driverName = "";
    public String phone = "";
    public String status = "";
    public String message = "";
    public long updatedTime;
    public long createdTime;

    public final long getDeadline() {
        // The scheduled time falls back to the update time when unset. For status "A" the deadline
        // is 15 minutes later, e.g. 1_000_000 becomes 1_900_000; any other status yields 0.
        long scheduled = scheduledTime > 0 ? scheduledTime : updatedTime;
        return "A".equals(status) && scheduled > 0 ? scheduled + 15 * 60_000L : 0;
    }

    public final boolean matchesQuery(String query) {
        // The text before the code's first colon becomes the key prefix; a code with no colon can
        // never match.
        int split = code.indexOf(':');
        if (split < 0) {
            return false;
        }
        String queryPrefix = code.substring(0, split);
        for (String part : searchWords.split("\\s+")) {
            // The query must equal the prefix, a normalized search word and the start time joined
            // by colons, for some non-empty word in searchWords.
            if (!part.isEmpty() && query.equals(queryPrefix + ":"
                    + KeyUtils.normalizeKey(part) + ":" + startTime)) {
                return true;
            }
        }
        return false;
    }

    public final boolean isActiveAt(long now) {
        // Entries with no start time, or starting more than 24 hours ahead, are never active.
        if (startTime <= 0 || startTime > now + 86_400_000L) {
            return false;
        }
        if ("A".equals(status)) {
            return getDeadline() > now;
        }
        // "C" and "X" stay active until one hour after the start.
        if ("C".equals(status) || "X".equals(status)) {
            return now < startTime + 3_600_000L;
        }
        // Any other status stays active while its start is no more than 24 hours in the past.
        return startTime >= now - 86_400_000L;
    }

    public final boolean isCurrent(long now) {
        if (!isActiveAt(now)) {
            return false;
        }
        return "A".equals(status)
                || (startTime >= now && startTime <= now + 86_400_000L);
    }

    public final boolean isRedirectedToBurgas() {
        return "X".equals(status) && "ПРЕНАСОЧЕН КЪМ БУРГАС".equals(message);
    }

    public final int getStatusColor() {
        if ("A".equals(status)) {
            return 0xFF005500;
        }
        if ("D".equals(status)) {
            return 0xFF000099;
        }
        return "C".equals(status) || "X".equals(status) ? 0xFF550000 : 0xFF333333;
    }

    public final boolean isActiveAlert(long now) {
        return "X".equals(status) && (code.startsWith("BOJ:") || code.startsWith("VAR:")
                || code.startsWith("SOF:")) && isActiveAt(now);
    }
}
