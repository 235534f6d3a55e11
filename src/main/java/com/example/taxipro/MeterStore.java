package com.example.taxipro;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;

import java.math.BigDecimal;
import java.util.function.Supplier;

/**
 * The local taximeter of the logged-in driver: the meter engine, the 8 stored tariff prices and
 * the persisted trip (prefs "taximeter"). One store per owner; a change of owner closes the old
 * one, so a closed store never writes again.
 */
public final class MeterStore {
    /**
     * Tariff prices in cents, in this order: day start, day km, day idle minute, night start,
     * night km, night idle minute, day extra-urban km, night extra-urban km.
     */
    public static final String[] TARIFF_KEYS = {
            "day_start", "day_km", "day_idle_min",
            "night_start", "night_km", "night_idle_min",
            "day_extra_km", "night_extra_km"};
    public static final int[] TARIFF_DEFAULTS = {150, 90, 25, 180, 110, 30, 120, 140};
    /** Version of the persisted trip; anything else is migrated on the next save. */
    private static final int STORE_VERSION = 1;

    private static MeterStore current;

    public final MeterEngine engine = new MeterEngine();
    public final SharedPreferences prefs;
    /** Where older versions kept the trip (keys legacy_fare_*); the same file here. */
    public final SharedPreferences legacyPrefs;
    public final String ownerId;
    public final Supplier<String> ownerIdSupplier;
    public volatile boolean closed;

    private MeterStore(Context context) {
        final Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        prefs = app.getSharedPreferences("taximeter", Context.MODE_PRIVATE);
        legacyPrefs = prefs;
        ownerId = getDeviceId(app);
        ownerIdSupplier = () -> getDeviceId(app);
        load();
    }

    /** The id of the driver the meter belongs to (the login phone); "" when nobody is logged in. */
    public static String getDeviceId(Context context) {
        return context.getSharedPreferences("driver_prefs", Context.MODE_PRIVATE).getString("phone", "");
    }

    public static synchronized MeterStore getInstance(Context context) {
        final String owner = getDeviceId(context);
        if (current == null || !current.ownerId.equals(owner)) {
            if (current != null) {
                current.closed = true;
            }
            current = new MeterStore(context);
        }
        return current;
    }

    /** Closes and drops the current store when it belongs to this owner, whose data is wiped. */
    public static synchronized void closeIfOwner(String owner) {
        if (current != null && current.ownerId.equals(owner)) {
            current.closed = true;
            current = null;
        }
    }

    /** True while this store may change the meter: open and still the current owner's. */
    private boolean writable() {
        return !closed && !ownerId.isEmpty() && ownerId.equals(ownerIdSupplier.get());
    }

    /**
     * A snapshot of the meter. count is the tariff the driver selected last, including changes
     * not yet applied by a fix.
     */
    public Fare getState() {
        synchronized (engine) {
            int selected = !engine.tariffChanges.isEmpty()
                    ? engine.tariffChanges.get(engine.tariffChanges.size() - 1).value
                    : engine.frozen ? engine.currentTariff : engine.tariffCode;
            return new Fare(engine.running, engine.tariff, engine.distance, engine.pauseStart, engine.idleMillis,
                    engine.endTime, engine.status, selected, engine.fare);
        }
    }

    public boolean needsMigration() {
        return prefs.contains("running") && prefs.getInt("version", 0) != STORE_VERSION;
    }

    /** Persists the trip; with commit the write is synchronous and its result returned. */
    public boolean save(boolean commit) {
        if (!writable()) {
            return false;
        }
        final SharedPreferences.Editor editor = prefs.edit();
        synchronized (engine) {
            final MeterSettings t = engine.tariff;
            editor.putInt("version", STORE_VERSION)
                    .putBoolean("running", engine.running)
                    .putBoolean("night", t.night)
                    .putInt("start_fee", t.startFee)
                    .putInt("rate_km", t.ratePerKm)
                    .putInt("rate_idle_min", t.idleRatePerMinute)
                    .putInt("rate_extra_km", t.tariff1RatePerKm)
                    .putLong("distance_bits", Double.doubleToLongBits(engine.distance))
                    .putLong("idle_ms", engine.idleMillis)
                    .putLong("started_at", engine.pauseStart)
                    .putLong("ended_at", engine.endTime)
                    .putString("fare", engine.fare.toPlainString())
                    .putInt("tariff", engine.tariffCode)
                    .putString("snapshot", engine.exportState(System.currentTimeMillis(), SystemClock.elapsedRealtime()));
        }
        if (commit) {
            return editor.commit();
        }
        editor.apply();
        return true;
    }

    /** Restores the saved trip; a damaged record leaves a fresh meter. */
    private void load() {
        if (ownerId.isEmpty() || !prefs.contains("running")) {
            return;
        }
        synchronized (engine) {
            try {
                engine.restoreState(prefs.getBoolean("running", false),
                        new MeterSettings(prefs.getBoolean("night", false), prefs.getInt("start_fee", 0),
                                prefs.getInt("rate_km", 0), prefs.getInt("rate_idle_min", 0),
                                prefs.getInt("rate_extra_km", 0)),
                        Double.longBitsToDouble(prefs.getLong("distance_bits", 0L)),
                        prefs.getLong("idle_ms", 0L), prefs.getLong("started_at", 0L), prefs.getLong("ended_at", 0L),
                        prefs.getString("fare", "0"), prefs.getInt("tariff", 0));
                engine.importState(prefs.getString("snapshot", ""), System.currentTimeMillis(),
                        SystemClock.elapsedRealtime());
            } catch (RuntimeException e) {
                engine.restoreState(false, new MeterSettings(false, 0, 0, 0, 0), 0, 0, 0, 0, BigDecimal.ZERO.toPlainString(), 0);
            }
        }
    }
}
