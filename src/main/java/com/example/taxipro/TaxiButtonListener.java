package com.example.taxipro;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.View;

import java.math.BigDecimal;
import java.util.function.Supplier;

/**
 * Mode 0 switches the tariff or starts the taximeter. Any other mode stops a running meter or
 * resets an idle one.
 */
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
                // Only the owner may change the meter.
                if (!activity.isOwner()) return;
                final ClientInfoProvider state = ClientInfoProvider.getInstance((BaseActivity) activity.context);
                if (state.refreshState().running) {
                    // The meter is changed only when a stored id exists, is not locked, and
                    // matches the current id. Otherwise the state is just reloaded.
                    if (!((String) state.storedId).isEmpty() && !state.locked && ((String) state.storedId).equals(((Supplier) state.idSupplier).get())) {
                        FareMeter meter = (FareMeter) state.meter;
                        long now = SystemClock.elapsedRealtime();
                        synchronized (meter) {
                            // cycle through the four tariffs and record the switch
                            if (meter.running) {
                                // Cycles 0→1→2→3→0, and only while the meter runs. The switch is
                                // recorded with elapsed time.
                                int tariff = meter.tariffIndex = (meter.tariffIndex + 1) % 4;
                                meter.events.add(new TariffChange(now, tariff));
                            }
                        }
                        state.save(true);
                    } else state.refreshState();
                    ((TextPanelView) activity.prefs).bindState(state.refreshState());
                } else if (((BaseActivity) activity.context).checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION)
                        != android.content.pm.PackageManager.PERMISSION_GRANTED) {
                    // The session id is stored before asking for permission, and request code 7701
                    // identifies the permission result.
                    activity.ownerId = TaximeterService.computeSessionId((BaseActivity) activity.context);
                    ((BaseActivity) activity.context).requestPermissions(new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION,
                            android.Manifest.permission.ACCESS_COARSE_LOCATION}, 7701);
                } else activity.activateTaximeter();
                break;
            }
            default: {
                final RoadEventCache activity = host;
                if (!activity.isOwner()) return;
                final ClientInfoProvider state = ClientInfoProvider.getInstance((BaseActivity) activity.context);
                if (state.refreshState().running) {
                    final Context context = (BaseActivity) activity.context;
                    final TaximeterService service = TaximeterService.instance;
                    if (!ClientInfoProvider.readStoredId(context).isEmpty()) {
                        ClientInfoProvider state2 = ClientInfoProvider.getInstance(context);
                        ((FareMeter) state2.meter).finish(System.currentTimeMillis(), android.os.SystemClock.elapsedRealtime());
                        state2.save(true);
                        context.stopService(new Intent(context, TaximeterService.class));
                        TaximeterService.updateNotification(context);
                    }
                } else {
                    // Breaking out skips the rest of the reset, but the notification and panel are
                    // still refreshed.
                    resetMeter:
                    {
                        if (!((String) state.storedId).isEmpty() && !state.locked && ((String) state.storedId).equals(((Supplier) state.idSupplier).get())) {
                            FareMeter meter = (FareMeter) state.meter;
                            synchronized (meter) {
                                // a running meter is left untouched
                                if (meter.running) break resetMeter;
                                meter.startWallTime = 0L;
                                meter.startElapsedTime = 0L;
                                meter.clearRoute();
                                meter.paused = false;
                                meter.status = new MeterStatus(false, 0, 0, 0, 0);
                                meter.distance = 0.0;
                                meter.waitingTime = 0L;
                                meter.movingTime = 0L;
                                meter.lastTick = 0L;
                                meter.lastLocation = null;
                                meter.pointCount = 0;
                                meter.tariffIndex = 0;
                                meter.events.clear();
                                meter.fare = BigDecimal.ZERO;
                                meter.statusText = "ГОТОВ ЗА НОВ КУРС";
                            }
                            android.content.SharedPreferences sp = (SharedPreferences) state.legacyPrefs;
                            // Legacy keys are removed only when the legacy prefs are a separate
                            // store. A failed commit skips the migration save.
                            if (sp != (SharedPreferences) state.prefs) {
                                android.content.SharedPreferences.Editor editor = ((SharedPreferences) state.legacyPrefs).edit();
                                for (String key : ((SharedPreferences) state.legacyPrefs).getAll().keySet()) {
                                    if (key.startsWith("legacy_fare_")) editor.remove(key);
                                }
                                if (!editor.commit()) break resetMeter;
                            }
                            if (state.needsMigration()) state.save(true);
                        }
                    }
                    TaximeterService.updateNotification((BaseActivity) activity.context);
                }
                ((TextPanelView) activity.prefs).bindState(state.refreshState());
                break;
            }
        }
    }
}
