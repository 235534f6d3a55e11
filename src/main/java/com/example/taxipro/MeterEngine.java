/*
 * Meters a running taxi trip by accumulating a BigDecimal fare, a distance in meters and idle
 * milliseconds from GPS fixes and queued timestamped tariff changes. After each fix arrives the
 * meter is frozen and idle time is charged in per-tariff segments; a later fix must confirm a
 * pending one before the position is accepted, and when that step shows real movement the frozen
 * idle segments are repriced as distance. During signal silence, accrueUpTo and markSignalLost
 * keep charging idle time. exportState writes the in-trip state to a hex string, and importState
 * restores it only if every field is consistent with the current totals. The public fields are
 * shared state; the synchronized methods lock the engine, but the final helpers do not lock on
 * their own.
 */
package com.example.taxipro;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * Taxi fare meter engine driven by GPS fixes and tariff-change samples.
 * A position becomes authoritative only after a subsequent fix confirms it.
 */
public final class MeterEngine {
    /**
     * Unless forced, accrueUpTo freezes the meter only once more than 4 s have passed since the
     * last signal time.
     */
    static final long GNSS_FREEZE_MS = 4_000;
    /**
     * A pending fix more than 4 s older than the next fix is replaced rather than confirmed;
     * unforced accrual also stops half of this (2 s) short of the current time.
     */
    static final long MOTION_CONFIRMATION_TIMEOUT_MS = 4_000;
    /**
     * Equals 3 km/h (3 / 3.6); speeds at or below it count as standing still.
     */
    static final double STATIONARY_SPEED_MPS = 0.8333333333333333;
    // Maximum plausible GPS vehicle speed for a taxi meter.
    static final double SAFE_VEHICLE_MAX_SPEED_MPS = 60.0;
    /**
     * Largest speed change allowed per second between the pending and confirming fixes; over 2 s,
     * for example, a jump above 24 m/s blocks confirmation.
     */
    static final double SAFE_VEHICLE_ACCELERATION_MPS2 = 12.0;
    /**
     * Written first by exportState; importState ignores any snapshot carrying another value.
     */
    private static final int STATE_STRUCTURE_VERSION = 2;
    private static final int MAX_PERSISTED_SEGMENTS = 4_096;
    private static final int MAX_PERSISTED_TARIFF_CHANGES = 4_096;
    /**
     * Largest allowed disagreement between the wall-clock gap and the elapsed-clock gap since a
     * snapshot was saved.
     */
    private static final long FORWARD_TIME_SLACK_MS = 30_000;
    /**
     * Tolerance when an imported segment fare is compared with the idle charge recomputed from the
     * current settings.
     */
    private static final BigDecimal EXTERNAL_FARE_EPSILON = new BigDecimal("0.000001");
    private static final String MOTION_CONFIRMATION_STATUS = "ПРЕСТОЙ • БЕЗ GPS — ВРЕМЕННО";
    /**
     * Pending tariff changes, kept in ascending timestamp order (importState enforces this);
     * applyCheckpoint and accrueUntil consume them from the front.
     */
    public final ArrayList<TimestampedValue> tariffChanges = new ArrayList<TimestampedValue>();
    /**
     * Value that clearSegments restores into currentTariff.
     */
    public int initialTariff;

    public MeterSettings tariff = new MeterSettings(false, 0, 0, 0, 0);
    public boolean running, moving;
    public double distance;
    /**
     * minTime is a floor below which accrueUpTo and markSignalLost ignore calls; firstFixTime is
     * the last checkpoint time, or the first time seen while there is no fix yet, with zero
     * meaning none.
     */
    public long idleMillis, pauseStart, endTime, minTime, firstFixTime;
    public GpsFix lastPoint;
    public int tariffCode;
    public BigDecimal fare = BigDecimal.ZERO;
    public String status = "ГОТОВ ЗА НОВ КУРС";
    public final ArrayList<FareSegment> segments = new ArrayList<FareSegment>();
    /**
     * frozen holds from freeze until clearSegments; while it holds, idle time is charged from
     * segmentStart and recorded in segments.
     */
    public boolean frozen, stationary;
    public long segmentStart;
    /**
     * Tariff in force during the frozen interval; it becomes tariffCode when a fix is confirmed.
     */
    public int currentTariff;
    /**
     * Fix waiting for a later fix to confirm it; it is null when none is waiting.
     */
    public GpsFix pendingPoint;

    /**
     * Computes value × numerator / denominator to 12 decimals, rounding half up; for example,
     * proportion(30000, 60, 60000) charges 30 s at 60 per minute, giving 30.
     */
    public static BigDecimal proportion(double value, int numerator, int denominator) {
        return BigDecimal.valueOf(value).multiply(BigDecimal.valueOf(numerator))
                .divide(BigDecimal.valueOf(denominator), 12, RoundingMode.HALF_UP);
    }

    /**
     * Tariff 2 multiplies the fare by 1.20 and tariff 3 by 1.50; any other code, including 0 and
     * 1, leaves it unchanged.
     */
    public static BigDecimal applyTariffMultiplier(BigDecimal fare, int tariff) {
        switch (tariff) {
            case 2:
                return fare.multiply(new BigDecimal("1.20"));
            case 3:
                return fare.multiply(new BigDecimal("1.50"));
            default:
                return fare;
        }
    }

    /**
     * Haversine great-circle distance on a sphere of radius 6,371,000 m; Math.min keeps the asin
     * argument at or below 1 when rounding pushes h slightly above it.
     */
    public static double distanceMeters(GpsFix a, GpsFix b) {
        double lat1 = Math.toRadians(a.latitude), lat2 = Math.toRadians(b.latitude), dLat = lat2 - lat1,
                dLon = Math.toRadians(b.longitude - a.longitude),
                h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                        + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6_371_000D * 2 * Math.asin(Math.sqrt(Math.min(1D, h)));
    }

    /**
     * Makes the point the confirmed position and applies every queued change at or before its time
     * to tariffCode, with the last one winning; for changes (100→2, 200→3) and a point at time
     * 150, tariffCode becomes 2 and only the first change is removed.
     */
    public final void applyCheckpoint(GpsFix point) {
        lastPoint = point;
        firstFixTime = point.time;
        int consumed = 0;
        for (TimestampedValue change : tariffChanges) {
            if (change.timestamp > firstFixTime) break;
            tariffCode = change.value;
            consumed++;
        }
        // Only the applied prefix is removed, so later changes stay queued for accrueUntil.
        if (consumed > 0) tariffChanges.subList(0, consumed).clear();
    }

    /**
     * Charges the interval from start to end, either as idle time or as distance
     * estimated from the speeds of the two fixes interpolated over the interval.
     */
    public final void accrueBetween(GpsFix from, GpsFix to, long start, long end, int tariffCode, boolean idle) {
        long duration = end - start;
        // An empty or reversed interval adds neither fare nor idle time.
        if (duration <= 0) return;
        BigDecimal amount;
        if (idle) {
            idleMillis += duration;
            amount = proportion(duration, tariff.idleRatePerMinute, 60_000);
        } else {
            // Speed is interpolated linearly between the two fixes; with from = (t 0, 10 m/s), to
            // = (t 10000, 20 m/s), start 2000 and end 4000, the speeds are 12 and 14, giving 13 ×
            // 2 = 26 m.
            double span = to.time - from.time;
            double speedDelta = to.speed - from.speed;
            double endSpeed = speedDelta * ((end - from.time) / span) + from.speed;
            double startSpeed = (start - from.time) / span * speedDelta + from.speed;
            double meters = (endSpeed + startSpeed) / 2.0 * duration / 1000.0;
            distance += meters;
            // Tariff 1 uses its own per-km rate and every other code uses ratePerKm; the tariff
            // multiplier is applied afterwards.
            amount = proportion(meters, tariffCode == 1 ? tariff.tariff1RatePerKm : tariff.ratePerKm, 1000);
        }
        amount = applyTariffMultiplier(amount, tariffCode);
        fare = fare.add(amount);
    }

    /** Returns true when this fix was confirmed and became the new checkpoint. */
    public final boolean processPoint(GpsFix point, long now) {
        // Each fix is handled in frozen state; freeze does nothing if already frozen, so the
        // interval start is kept.
        freeze();
        // freeze sets segmentStart to the checkpoint time, so fixes older than the frozen interval
        // are dropped.
        if (point.time < segmentStart) return false;
        long deltaMs = point.time - lastPoint.time;
        double meters = distanceMeters(lastPoint, point), allowed = lastPoint.accuracy + point.accuracy, seconds = deltaMs / 1000D;
        // Rejects jumps faster than 60 m/s plus both accuracies; over 2 s with accuracies of 5 m
        // each, anything beyond 130 m also discards the pending fix.
        if (meters > SAFE_VEHICLE_MAX_SPEED_MPS * seconds + allowed) {
            pendingPoint = null;
            accrueUpTo(now, false);  // Frozen interval continues; fare never jumps unconfirmed.
            return false;
        }
        // Charges idle time from segmentStart up to this fix, switching tariff at each queued
        // change on the way.
        accrueUntil(point.time);
        status = MOTION_CONFIRMATION_STATUS;
        // The first plausible fix after the checkpoint only becomes pending.
        if (pendingPoint == null) {
            pendingPoint = point;
            return false;
        }
        long confirmationMs = point.time - pendingPoint.time;
        // A fix not later than the pending one is ignored, and the pending fix is kept.
        if (confirmationMs <= 0) {
            return false;
        }
        // The allowed gap is twice the average speed times the time, plus both accuracies, plus 12
        // m; for speeds 10 and 12 over 2 s with 5 m accuracies, that is 44 + 10 + 12 = 66 m.
        double confirmationMeters = distanceMeters(pendingPoint, point),
                confirmationSeconds = confirmationMs / 1000D,
                averageSpeed = (pendingPoint.speed + point.speed) / 2D,
                confirmationAllowed = averageSpeed * confirmationSeconds * 2D +
                        pendingPoint.accuracy + point.accuracy + 12D;
        // On any failed check, the new fix becomes the pending one, so the next fix may confirm
        // it.
        if (confirmationMs > MOTION_CONFIRMATION_TIMEOUT_MS ||
                confirmationMeters > confirmationAllowed || Math.abs(point.speed - pendingPoint.speed) >
                SAFE_VEHICLE_ACCELERATION_MPS2 * confirmationSeconds) {
            pendingPoint = point;
            return false;
        }

        // The taxi moved unless all three fixes and the average speed stay at or below
        // the stationary threshold, and only if the distance exceeds the accuracy noise.
        boolean actuallyMoving = !(lastPoint.speed <= STATIONARY_SPEED_MPS &&
                pendingPoint.speed <= STATIONARY_SPEED_MPS && point.speed <= STATIONARY_SPEED_MPS &&
                meters <= seconds * STATIONARY_SPEED_MPS) &&
                meters > Math.max(10D, allowed);
        if (actuallyMoving) {
            // Reprice the frozen idle segments as distance travelled.
            for (FareSegment segment : segments) {
                // Each segment takes a share of meters in proportion to its duration over deltaMs;
                // with deltaMs 10000 and 100 m, a 4000 ms segment gets 40 m, and its idle charge
                // and idle time are replaced by that distance priced at the segment's tariff.
                long duration = segment.end - segment.start;
                double segmentMeters = duration / (double) deltaMs * meters;
                idleMillis -= duration;
                fare = fare.subtract(segment.fare).add(applyTariffMultiplier(
                        proportion(segmentMeters, segment.tariff == 1 ? tariff.tariff1RatePerKm : tariff.ratePerKm, 1000),
                        segment.tariff));
                distance += segmentMeters;
            }
        }
        // This must come before clearSegments, which resets currentTariff to initialTariff.
        tariffCode = currentTariff;
        clearSegments();
        // Runs after clearSegments; queued changes later than this fix remain for the next
        // interval.
        applyCheckpoint(point);
        moving = true;
        // accrueUpTo reads moving && stationary to decide whether a forced call may freeze at
        // once.
        stationary = !actuallyMoving;
        status = actuallyMoving ? "ДВИЖЕНИЕ" : "ПРЕСТОЙ";
        return true;
    }

    /**
     * Starts a frozen interval at the checkpoint time (or firstFixTime when there is no fix),
     * captures tariffCode into currentTariff and drops old segments and any pending fix.
     */
    public final void freeze() {
        if (frozen) return;
        frozen = true;
        segmentStart = lastPoint == null ? firstFixTime : lastPoint.time;
        currentTariff = tariffCode;
        segments.clear();
        pendingPoint = null;
    }

    /**
     * Leaves frozen state, so the next freeze starts a new interval.
     */
    public final void clearSegments() { frozen = false; segmentStart = 0; currentTariff = initialTariff; segments.clear(); pendingPoint = null; }

    /**
     * Charges idle time from segmentStart to until at currentTariff, extending the last segment
     * when its tariff matches; for a segment 0–5000 at tariff 2 with until 8000, it grows to
     * 0–8000 and the 3000 ms charge is added to both fare and segment.
     */
    public final void accrueFare(long until) {
        // A repeated time adds nothing, so callers may pass the same instant twice.
        if (until <= segmentStart) return;
        long duration = until - segmentStart;
        int rate = currentTariff;
        BigDecimal amount = applyTariffMultiplier(proportion(duration, tariff.idleRatePerMinute, 60_000), rate);
        idleMillis += duration;
        fare = fare.add(amount);
        if (!segments.isEmpty() && segments.get(segments.size() - 1).tariff == currentTariff) {
            FareSegment last = segments.get(segments.size() - 1);
            last.end = until;
            last.fare = last.fare.add(amount);
        } else segments.add(new FareSegment(segmentStart, until, currentTariff, amount));
        segmentStart = until;
    }

    /**
     * Charges up to each queued change no later than until, then switches tariff; with
     * segmentStart 1000, a change to 2 at 3000 and until 5000, the span 1000–3000 uses the old
     * tariff and 3000–5000 uses tariff 2. Math.max keeps a change older than segmentStart from
     * charging anything.
     */
    public final void accrueUntil(long until) {
        int consumed = 0;
        for (TimestampedValue change : tariffChanges) {
            if (change.timestamp > until) break;
            accrueFare(Math.max(segmentStart, change.timestamp));
            currentTariff = change.value;
            consumed++;
        }
        accrueFare(until);
        if (consumed > 0) tariffChanges.subList(0, consumed).clear();
    }

    /**
     * Returns true only when it actually charged idle time.
     */
    public final boolean accrueUpTo(long now, boolean force) {
        if (!running || now <= 0 || now < minTime) return false;
        // With no fix and no recorded time, the first call only marks now as the start of the
        // signal wait.
        if (lastPoint == null && firstFixTime == 0) { firstFixTime = now; return false; }
        long signalTime = lastPoint == null ? firstFixTime : lastPoint.time;
        if (!frozen) {
            // Freeze once the signal has been silent too long. A forced call freezes at once
            // when there is no fix yet or the last confirmed fix was stationary.
            boolean outage = force && (lastPoint == null || moving && stationary);
            if (!outage && now - signalTime <= GNSS_FREEZE_MS) return false;
            freeze();
        }
        // Unforced calls stop 2 s short, so now 10000 charges only up to 8000; stop forces
        // charging to now.
        if (!force) now = Math.max(0, now - MOTION_CONFIRMATION_TIMEOUT_MS / 2);
        if (now <= segmentStart) return false;
        accrueUntil(now);
        status = MOTION_CONFIRMATION_STATUS;
        return true;
    }

    /**
     * Freezes at once, without waiting the 4 s, then charges by the unforced path, which stops 2 s
     * short of triggerTime.
     */
    public synchronized void markSignalLost(long triggerTime) {
        if (!running || triggerTime <= 0 || triggerTime < minTime) return;
        if (lastPoint == null && firstFixTime == 0) firstFixTime = triggerTime;
        freeze();
        pendingPoint = null;
        accrueUpTo(triggerTime, false);
        status = MOTION_CONFIRMATION_STATUS;
    }

    /**
     * The forced charge up to now happens before anything is cleared; fare, distance and
     * idleMillis are kept after stopping.
     */
    public synchronized void stop(long stoppedAt, long now) {
        if (!running) return;
        accrueUpTo(now, true);
        running = false;
        endTime = stoppedAt;
        lastPoint = null;
        tariffChanges.clear();
        clearSegments();
        firstFixTime = 0;
        moving = false;
        status = "ПАУЗА НА КУРСА";
    }

    /**
     * Discards position, frozen segments and queued tariff changes, but keeps the running flag,
     * fare, distance and idle time.
     */
    public synchronized void resetPosition(String newStatus) {
        clearSegments();
        firstFixTime = 0;
        moving = false;
        lastPoint = null;
        tariffCode = initialTariff;
        tariffChanges.clear();
        status = newStatus;
    }

    /**
     * Returns "" when not running; the fields are written in the exact order importState reads
     * them, and the bytes are encoded as two lowercase hex digits each.
     */
    public synchronized String exportState(long savedAt, long savedElapsed) {
        if (!running) return "";
        try {
            ByteArrayOutputStream bytes=new ByteArrayOutputStream(); DataOutputStream out=new DataOutputStream(bytes);
            out.writeInt(STATE_STRUCTURE_VERSION);
            out.writeLong(savedAt); out.writeLong(savedElapsed); out.writeUTF(fare.toPlainString());
            out.writeDouble(distance); out.writeLong(idleMillis); out.writeLong(minTime); out.writeLong(firstFixTime); out.writeInt(tariffCode);
            out.writeBoolean(moving); out.writeBoolean(stationary); writePoint(out,lastPoint); out.writeBoolean(frozen); out.writeLong(segmentStart); out.writeInt(currentTariff); writePoint(out,pendingPoint); out.writeInt(segments.size()); for(FareSegment s:segments){out.writeLong(s.start);out.writeLong(s.end);out.writeInt(s.tariff);out.writeUTF(s.fare.toPlainString());}
            out.writeInt(tariffChanges.size()); for(TimestampedValue s:tariffChanges){out.writeLong(s.timestamp); out.writeInt(s.value);}
            // Closing flushes the data stream before the byte array is read.
            out.close(); StringBuilder h=new StringBuilder(); for(byte x:bytes.toByteArray()){h.append(Character.forDigit((x&255)>>>4,16)); h.append(Character.forDigit(x&15,16));} return h.toString();
        } catch(IOException e){throw new IllegalStateException(e);}
    }


    public static boolean isFinite(double value) { return !Double.isNaN(value) && !Double.isInfinite(value); }

    /**
     * Writes a presence flag, then time, latitude, longitude, accuracy, speed and speedAccuracy,
     * the order readPoint expects.
     */
    public static void writePoint(DataOutputStream out, GpsFix point) throws IOException {
        out.writeBoolean(point != null);
        if (point != null) { out.writeLong(point.time); out.writeDouble(point.latitude); out.writeDouble(point.longitude); out.writeDouble(point.accuracy); out.writeDouble(point.speed); out.writeDouble(point.speedAccuracy); }
    }

    /**
     * Any out-of-range field throws IOException, which importState catches, leaving the engine
     * unchanged; a fix may not be later than savedAt.
     */
    public static GpsFix readPoint(DataInputStream in, long savedAt) throws IOException {
        if (!in.readBoolean()) return null;
        GpsFix point = new GpsFix(in.readLong(), in.readDouble(), in.readDouble(), in.readDouble(), in.readDouble(), in.readDouble());
        if (point.time <= 0 || point.time > savedAt || !isFinite(point.latitude) || !isFinite(point.longitude) || Math.abs(point.latitude) > 90 || Math.abs(point.longitude) > 180 ||
                !isFinite(point.accuracy) || point.accuracy <= 0 || point.accuracy > 25.0 ||
                !isFinite(point.speed) || point.speed < 0 || point.speed > SAFE_VEHICLE_MAX_SPEED_MPS ||
                !isFinite(point.speedAccuracy) || point.speedAccuracy > 1.5) throw new IOException("Invalid GPS checkpoint");
        return point;
    }

    public static boolean isNightTime(long timestamp) {
        // Always use the same operating timezone regardless of the device
        // timezone setting.
        Calendar c=Calendar.getInstance(TimeZone.getTimeZone("Europe/Sofia"));
        // Night covers hours 22 through 5: 21:59 gives false, 22:00 and 05:59 give true, and 06:00
        // gives false.
        c.setTimeInMillis(timestamp); int h=c.get(Calendar.HOUR_OF_DAY); return h<6||h>=22; }

    /**
     * Works only while running. Every field is parsed and checked into locals and assigned only at
     * the end, so any rejection or exception leaves the state untouched.
     */
    public synchronized void importState(String hex, long savedAt, long savedElapsed) {
        if(!running||hex==null||hex.isEmpty()||hex.length()>1_000_000||(hex.length()&1)!=0) return;
        try {
            byte[] data=new byte[hex.length()/2]; for(int i=0;i<data.length;i++){int high=Character.digit(hex.charAt(i*2),16),low=Character.digit(hex.charAt(i*2+1),16); if(high<0||low<0)return; data[i]=(byte)((high<<4)+low);} DataInputStream in=new DataInputStream(new ByteArrayInputStream(data));
            if(in.readInt()!=STATE_STRUCTURE_VERSION)return;
            // The wall-clock and elapsed-clock gaps since saving must agree within 30 s; for
            // example, 60 s against 50 s differs by 10 s and is accepted.
            long importedAt=in.readLong(), importedElapsed=in.readLong(); if(importedAt<0||savedAt<importedAt||Math.abs(savedElapsed-importedElapsed-(savedAt-importedAt))>FORWARD_TIME_SLACK_MS)return;
            // The snapshot must match the current fare, distance and idle time.
            if(new BigDecimal(in.readUTF()).compareTo(fare)!=0
                    ||Double.compare(in.readDouble(),distance)!=0||in.readLong()!=idleMillis)return;
            long importedMinTime=in.readLong(), importedFirstFix=in.readLong(); int importedTariff=in.readInt(); boolean importedMoving=in.readBoolean(), importedStationary=in.readBoolean(); GpsFix importedLastPoint=readPoint(in,importedAt); boolean importedFrozen=in.readBoolean(); long importedSegmentStart=in.readLong(); int importedCurrentTariff=in.readInt(); GpsFix importedPendingPoint=readPoint(in,importedAt);
            // Tariff codes must be 0–3, and the times may not be negative or later than the
            // snapshot time.
            if(importedMinTime<0||importedMinTime>importedAt||importedFirstFix<0||importedFirstFix>importedAt||importedTariff<0||importedTariff>3||importedCurrentTariff<0||importedCurrentTariff>3||importedSegmentStart<0||importedSegmentStart>importedAt)return;
            ArrayList<FareSegment> importedSegments=new ArrayList<FareSegment>(); // Reject impossible snapshots instead of fabricating fare from a stationary clock.
            // Segments must follow one another without gaps, starting at the checkpoint time (or
            // firstFixTime when there is no fix).
            long segmentCursor=importedLastPoint==null?importedFirstFix:importedLastPoint.time, importedIdleMillis=0;
            BigDecimal importedFare=BigDecimal.ZERO; int segmentCount=in.readInt(); if(segmentCount<0)return;
            // Segments may appear only in a frozen snapshot.
            if(segmentCount>MAX_PERSISTED_SEGMENTS)return; for(int i=0;i<segmentCount;i++){long segStart=in.readLong(), segEnd=in.readLong(); int segTariff=in.readInt(); if(!importedFrozen||segStart!=segmentCursor||segEnd<=segStart||segEnd>importedAt||segTariff<0||segTariff>3)return;
                BigDecimal segFare=new BigDecimal(in.readUTF()); long duration=segEnd-segStart;
                // Each segment fare must match the idle charge recomputed with the current
                // settings to within 0.000001.
                if(segFare.signum()<0||segFare.subtract(applyTariffMultiplier(proportion(duration,tariff.idleRatePerMinute,60_000),segTariff)).abs()
                        .compareTo(EXTERNAL_FARE_EPSILON)>0)return;
                importedSegments.add(new FareSegment(segStart,segEnd,segTariff,segFare)); importedIdleMillis+=duration; importedFare=importedFare.add(segFare); segmentCursor=segEnd;}
            // The frozen interval must continue from the last segment's end, and the summed idle
            // time and fare may not exceed the current totals.
            if(importedFrozen&&(importedSegmentStart!=segmentCursor||importedIdleMillis>idleMillis||importedFare.compareTo(fare)>0))return;
            // An unfrozen snapshot must carry no segments, a zero segmentStart and no pending fix.
            if(!importedFrozen&&(!importedSegments.isEmpty()||importedSegmentStart!=0||importedPendingPoint!=null))return;
            // Change times must not decrease, starting from the frozen interval start or else the
            // checkpoint time.
            ArrayList<TimestampedValue> importedTariffChanges=new ArrayList<TimestampedValue>(); long changeCursor=importedFrozen?importedSegmentStart:importedLastPoint!=null?importedLastPoint.time:importedFirstFix; int changeCount=in.readInt(); if(changeCount<0||changeCount>MAX_PERSISTED_TARIFF_CHANGES)return;
            // Extra trailing bytes reject the snapshot.
            for(int i=0;i<changeCount;i++){long at=in.readLong(); int code=in.readInt(); if(at<changeCursor||at>importedAt||code<0||code>3)return; importedTariffChanges.add(new TimestampedValue(at,code)); changeCursor=at;} if(in.available()!=0)return;
            // A pending fix needs a checkpoint before it and may not be later than segmentStart.
            if(importedPendingPoint!=null&&(importedLastPoint==null||importedPendingPoint.time<=importedLastPoint.time||importedPendingPoint.time>importedSegmentStart))return;
            minTime=importedMinTime; firstFixTime=importedFirstFix; tariffCode=importedTariff; moving=importedMoving; stationary=importedStationary; lastPoint=importedLastPoint; frozen=importedFrozen; segmentStart=importedSegmentStart; currentTariff=importedCurrentTariff; pendingPoint=importedPendingPoint; segments.clear(); segments.addAll(importedSegments); tariffChanges.clear(); tariffChanges.addAll(importedTariffChanges);
            // The status is derived from the restored flags rather than being stored.
            status=frozen?MOTION_CONFIRMATION_STATUS:lastPoint==null||!moving?"ИЗЧАКВАНЕ НА GPS":stationary?"ПРЕСТОЙ":"ДВИЖЕНИЕ";
        } catch (IOException|RuntimeException ignored) {}
    }

    /**
     * Returns false if a trip is already running; the fare starts at startFee and all tariff codes
     * start at 0.
     */
    public synchronized boolean start(MeterSettings settings, long now) {
        if (running) return false;
        clearSegments(); moving = false; tariff = settings; distance = 0; idleMillis = 0; pauseStart = now; endTime = 0;
        minTime = 0; firstFixTime = 0; lastPoint = null; tariffCode = 0; initialTariff = 0; tariffChanges.clear(); running = true; fare = BigDecimal.valueOf(settings.startFee); status = "ИЗЧАКВАНЕ НА GPS"; return true;
    }

    /** Restores a persisted trip. */
    public synchronized void restoreState(boolean running, MeterSettings settings, double distance,
                                   long idleMillis, long pauseStart, long endTime,
                                   String fare, int tariffCode) {
        // A malformed fare string makes this constructor throw before any field changes.
        BigDecimal storedFare = new BigDecimal(fare);
        if (!isFinite(distance) || distance < 0 || idleMillis < 0 || pauseStart < 0 ||
                endTime < 0 || storedFare.signum() < 0 || tariffCode < 0 || tariffCode > 3) {
            throw new IllegalArgumentException("Invalid saved trip");
        }
        // The position, segments and queued changes are cleared, so the first fix after restoring
        // starts fresh; tariffCode also becomes initialTariff.
        minTime = 0; firstFixTime = 0; clearSegments(); moving = false; this.running = running; this.tariff = settings; this.distance = distance; this.idleMillis = idleMillis; this.pauseStart = pauseStart; this.endTime = endTime; lastPoint = null; this.tariffCode = tariffCode; initialTariff = tariffCode; this.fare = storedFare;
        tariffChanges.clear();
        status = running ? "ВЪЗСТАНОВЕН КУРС — ИЗЧАКВАНЕ НА GPS"
                : pauseStart > 0 ? "ПАУЗА НА КУРСА" : "ГОТОВ ЗА НОВ КУРС";
    }
}
