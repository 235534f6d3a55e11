/*
 * Handles clicks on two taximeter buttons in one listener, chosen by mode: mode 0 switches tariff
 * on a running meter, or starts the meter after asking for location permission; any other mode
 * stops an enabled meter or clears a finished trip. Both paths do nothing unless the host reports
 * ownership, work on the MeterStore singleton, and edit the engine only while its owner id matches
 * the current supplier value and the store is not closed. Each path ends by rebinding the text
 * panel to the store state.
 */
package com.example.taxipro;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.View;

import java.math.BigDecimal;
import java.util.function.Supplier;

public final class TaxiButtonListener implements View.OnClickListener {
    public final int mode;
    public final RoadEventCache host;

    public TaxiButtonListener(RoadEventCache host, int mode) {
        this.mode = mode;
        this.host = host;
    }

    @Override
    public final void onClick(View v) {
        switch (this.mode) {
            case 0: {
                final RoadEventCache activity = host;
                if (!activity.isOwner()) return;
                final MeterStore state = MeterStore.getInstance((BaseActivity) activity.context);
                if (state.getState().enabled) {
                    // The owner check stops a store belonging to another account from being
                    // changed; in that case the state is only reread.
                    if (!state.ownerId.isEmpty() && !state.closed && state.ownerId.equals(state.ownerIdSupplier.get())) {
                        MeterEngine meter = state.engine;
                        long now = SystemClock.elapsedRealtime();
                        // Holding the engine's monitor makes the running check and the append one
                        // step with respect to other code locked on the same engine.
                        synchronized (meter) {
                            // cycle through the four tariffs and record the switch
                            if (meter.running) {
                                // Cycles 0→1→2→3→0, and only while the meter runs. The switch is
                                // recorded with elapsed time and applied from then on.
                                int tariff = (state.getState().count + 1) % 4;
                                // The switch is stamped with elapsedRealtime, which wall-clock
                                // changes do not shift.
                                meter.tariffChanges.add(new TimestampedValue(now, tariff));
                            }
                        }
                        // Saved even when nothing was appended because the meter was stopped.
                        state.save(true);
                    } else state.getState();
                    ((TextPanelView) activity.cachePrefs).bindState(state.getState());
                } else if (((BaseActivity) activity.context).checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION)
                        != android.content.pm.PackageManager.PERMISSION_GRANTED) {
                    // The session id is stored before the prompt; the request code 7701 identifies
                    // the result.
                    activity.cachedDriverId = TaximeterService.computeSessionId((BaseActivity) activity.context);
                    ((BaseActivity) activity.context).requestPermissions(new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION,
                            android.Manifest.permission.ACCESS_COARSE_LOCATION}, 7701);
                } else activity.activateTaximeter();
                break;
            }
            default: {
                final RoadEventCache activity = host;
                if (!activity.isOwner()) return;
                final MeterStore state = MeterStore.getInstance((BaseActivity) activity.context);
                if (state.getState().enabled) {
                    final Context context = (BaseActivity) activity.context;
                    final TaximeterService service = TaximeterService.instance;
                    // An empty device id skips the stop entirely, leaving meter and service
                    // running.
                    if (!MeterStore.getDeviceId(context).isEmpty()) {
                        MeterStore state2 = MeterStore.getInstance(context);
                        // The meter is stopped with both wall-clock and elapsed time before saving
                        // and stopping the service.
                        state2.engine.stop(System.currentTimeMillis(), android.os.SystemClock.elapsedRealtime());
                        state2.save(true);
                        context.stopService(new Intent(context, TaximeterService.class));
                        TaximeterService.updateNotification(context);
                    }
                } else {
                    // break resetMeter skips the rest of the reset but still reaches the
                    // notification update below.
                    resetMeter:
                    {
                        if (!state.ownerId.isEmpty() && !state.closed && state.ownerId.equals(state.ownerIdSupplier.get())) {
                            MeterEngine meter = state.engine;
                            synchronized (meter) {
                                // a running meter is left untouched
                                if (meter.running) break resetMeter;
                                // Clears the trip: no start, no fare, no tariff, ready for a new
                                // one.
                                meter.restoreState(false, new MeterSettings(false, 0, 0, 0, 0), 0.0, 0L, 0L, 0L,
                                        BigDecimal.ZERO.toPlainString(), 0);
                            }
                            android.content.SharedPreferences sp = state.legacyPrefs;
                            // Reference comparison: when legacy and current preferences are the
                            // same object, the legacy_fare_ keys are kept.
                            if (sp != state.prefs) {
                                android.content.SharedPreferences.Editor editor = state.legacyPrefs.edit();
                                for (String key : state.legacyPrefs.getAll().keySet()) {
                                    if (key.startsWith("legacy_fare_")) editor.remove(key);
                                }
                                // If the synchronous commit fails, the migration save is skipped.
                                if (!editor.commit()) break resetMeter;
                            }
                            if (state.needsMigration()) state.save(true);
                        }
                    }
                    TaximeterService.updateNotification((BaseActivity) activity.context);
                }
                ((TextPanelView) activity.cachePrefs).bindState(state.getState());
                break;
            }
        }
    }
}
