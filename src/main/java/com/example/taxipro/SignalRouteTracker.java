/*
 * Tracks the latest position fix against a set of circular signal points and remembers the order
 * in which the position entered each circle. updateSignals replaces the point set. recordPosition
 * takes each new fix and stamps newly entered circles with a rising sequence number in passedSeq.
 * findTarget reads those stamps. A fix counts for 30 seconds after its timestamp. Outside that
 * window, or after a relevant change to the point set, findTarget returns null.
 */
package com.example.taxipro;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public final class SignalRouteTracker {

    private static final long ALERT_DELAY_MS = 30_000L;

    public boolean loaded;
    public boolean active;
    public long sequence;
    public long startTime;
    public double lat;

    public double lng;

    public LinkedHashMap<Integer, SignalPoint> signals = new LinkedHashMap<>();

    /**
     * Maps a point id to the sequence number of the fix at which the position entered it. An id is
     * removed when the position leaves the point or the point disappears.
     */
    public final HashMap passedSeq = new HashMap<>();

    /**
     * Keeps only points with a positive id, a non-negative radius and finite in-range coordinates.
     * For a repeated id, the later point's data wins.
     */
    public final void updateSignals(ArrayList list, long now) {
        LinkedHashMap<Integer, SignalPoint> next = new LinkedHashMap<>();

        Iterator it = list.iterator();
        while (it.hasNext()) {
            SignalPoint circle = (SignalPoint) it.next();

            if (circle.id > 0
                    && circle.radius >= 0
                    && Double.isFinite(circle.latitude)
                    && Double.isFinite(circle.longitude)
                    && Math.abs(circle.latitude) <= 90.0
                    && Math.abs(circle.longitude) <= 180.0) {
                next.put(circle.id, circle);
            }
        }

        // The first load always counts as a change. Later loads count as a change only while
        // active, and only if a point whose definition differs between the old and new sets
        // contains the current position.
        boolean changed = !loaded;

        if (loaded) {
            for (SignalPoint circle : next.values()) {
                SignalPoint old = signals.get(circle.id);

                if (!circle.sameAs(old)
                        && active
                        && circle.isWithin(lat, lng)) {
                    changed = true;
                }
            }

            for (SignalPoint circle : signals.values()) {
                SignalPoint now2 = next.get(circle.id);

                if (!circle.sameAs(now2)
                        && active
                        && circle.isWithin(lat, lng)
                        && next.containsKey(circle.id)) {
                    changed = true;
                }
            }

            // Entries for points missing from the new set are dropped, so findTarget never looks
            // up an absent id.
            Iterator<Integer> keysIt = passedSeq.keySet().iterator();
            while (keysIt.hasNext()) {
                Integer id = keysIt.next();

                if (!next.containsKey(id)) {
                    keysIt.remove();
                }
            }
        }

        // Decided before the reset below, so a change within 30 seconds of the last fix replays
        // that fix. Example: the position is inside A and B, then A moves. The replay gives both
        // sequence 1, findTarget sees a tie, and it returns null.
        boolean markCurrent = changed
                && active
                && now >= startTime
                && now - startTime <= ALERT_DELAY_MS;

        long previousStart = startTime;

        if (changed) {
            passedSeq.clear();
            active = false;
            startTime = 0L;
            sequence = 0L;
        }

        signals = next;
        loaded = true;

        if (markCurrent) {
            recordPosition(lat, lng, 0F, previousStart, now);
        }
    }

    public final void recordPosition(
            double nextLat,
            double nextLng,
            float radiusMeters,
            long timeMs,
            long now) {
        boolean invalidCoordinates = !Double.isFinite(nextLat)
                || !Double.isFinite(nextLng)
                || Math.abs(nextLat) > 90.0
                || Math.abs(nextLng) > 180.0
                || !Float.isFinite(radiusMeters)
                || radiusMeters < 0F
                || radiusMeters > 25F;

        boolean staleOrFutureLocation = timeMs <= 0L
                || timeMs > now
                || now - timeMs > ALERT_DELAY_MS;

        // A bad fix makes the tracker inactive and forgets entry order, but sequence keeps
        // counting.
        if (invalidCoordinates || staleOrFutureLocation) {
            passedSeq.clear();
            active = false;
            startTime = 0L;
            return;
        }

        // While active, a fix that is not newer than the current one is ignored.
        if (active && timeMs <= startTime) {
            return;
        }

        // A gap of more than 30 seconds since the last fix restarts entry order.
        if (active && timeMs - startTime > ALERT_DELAY_MS) {
            passedSeq.clear();
        }

        lat = nextLat;
        lng = nextLng;
        startTime = timeMs;
        active = true;

        ArrayList<Integer> inside = new ArrayList<>();

        Iterator signalIt = signals.values().iterator();
        while (signalIt.hasNext()) {
            SignalPoint circle = (SignalPoint) signalIt.next();

            if (circle.isWithin(lat, lng)) {
                inside.add(circle.id);
            }
        }

        // Circles that no longer contain the position lose their entry, so re-entering one later
        // gets a new, higher sequence.
        Iterator<Integer> keysIt = passedSeq.keySet().iterator();
        while (keysIt.hasNext()) {
            Integer id = keysIt.next();

            if (!inside.contains(id)) {
                keysIt.remove();
            }
        }

        sequence++;

        // Example: fix 1 inside A gives A=1. Fix 2 inside A and B gives B=2, and A stays 1. Fix 3
        // inside only B drops A, and B keeps 2.
        Iterator idIt = inside.iterator();
        while (idIt.hasNext()) {
            Integer id = (Integer) idIt.next();

            if (!passedSeq.containsKey(id)) {
                passedSeq.put(id, sequence);
            }
        }
    }

    /**
     * Returns null when the tracker is inactive or the last fix is outside the 30-second window.
     * Before any point set is loaded, the result uses the position itself with id -1. With no
     * circle entered, it uses id 0.
     */
    public final LocationFix2 findTarget(long now) {
        boolean isActive = active
                && now >= startTime
                && now - startTime <= ALERT_DELAY_MS;

        if (!isActive) {
            return null;
        }

        if (!loaded) {
            return new LocationFix2(lat, lng, lat, lng, -1);
        }

        if (passedSeq.isEmpty()) {
            return new LocationFix2(lat, lng, lat, lng, 0);
        }

        // The signal entered first wins; a tie for first yields no target.
        long firstSequence = Long.MAX_VALUE;
        int firstId = 0;
        boolean tied = false;

        Set<Map.Entry<Integer, Long>> entries = passedSeq.entrySet();
        Iterator<Map.Entry<Integer, Long>> it = entries.iterator();

        while (it.hasNext()) {
            Map.Entry<Integer, Long> entry = it.next();

            if (entry.getValue() < firstSequence) {
                firstSequence = entry.getValue();
                firstId = entry.getKey();
                tied = false;
            } else if (entry.getValue().longValue() == firstSequence) {
                tied = true;
            }
        }

        if (tied) {
            return null;
        }

        // Non-null, because every id in passedSeq came from signals, and updateSignals drops ids
        // missing from the new set.
        SignalPoint target = signals.get(firstId);

        return new LocationFix2(
                lat,
                lng,
                target.latitude,
                target.longitude,
                firstId
        );
    }
}
