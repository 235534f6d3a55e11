package com.example.taxipro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Iterator;

/**
 * LocationService's local broadcast receivers, one instance per action group, picked by mode:
 * 0 FIXED_CAMERA_DISMISSED, 1 NEAR_ALERT_FORCE_CLOSE, 2 and 9 SIGNAL_ALERT_CLOSED,
 * 3 ACTION_SIGNAL_VOTED, 4 ACTION_FAR_HIDDEN, 5 ACTION_APP_FOREGROUND / BACKGROUND,
 * 6 ACTION_NEAR_HIDDEN, 7 FIXED_CAMERA_SETTINGS_CHANGED, 8 ACCESS_PAUSE_CHANGED,
 * 10 SHOW_BUBBLE / HIDE_BUBBLE / REFRESH_FLOATING and 11 SELF_SIGNAL_POSTED.
 */
public final class LocationServiceReceiver extends BroadcastReceiver {
    public final LocationService service;
    public final int mode;

    public LocationServiceReceiver(LocationService service, int mode) {
        this.service = service;
        this.mode = mode;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        LocationService service = this.service;
        if (service.shuttingDown || intent == null) return;
        String action = intent.getAction() == null ? "" : intent.getAction();
        switch (mode) {
            case 0: {
                // The shown camera is dismissed until the driver leaves its exit radius.
                Integer active = service.activeCameraId;
                if (active != null) {
                    if (DrawerController.verifying) {
                        service.verifyDismissedIds.add(active);
                    } else {
                        service.dismissedCameraIds.add(active);
                    }
                    service.clearActiveCamera();
                }
                return;
            }
            case 1:
                // The near alert is closed from outside; its key stays exited until the driver
                // leaves the signal.
                if (service.activeSignal != null) {
                    String key = LocationService.signalKey(service.activeSignal);
                    if (key != null) service.exitedKeys.add(key);
                }
                ApiSecrets.dismissOverlay(service);
                service.activeSignal = null;
                service.activeSignalShown = false;
                return;
            case 2:
            case 9: {
                // A closed alert is not shown again until the driver has left its zone.
                TrafficSignal shown = service.activeSignal;
                if (shown != null) {
                    String key = LocationService.signalKey(shown);
                    if (key != null) service.suppressedKeys.add(key);
                }
                FlightUtils.releaseResources();
                service.activeSignal = null;
                service.activeSignalShown = false;
                return;
            }
            case 3: {
                // A voted signal leaves the list, so it is neither shown nor queued again.
                int signalId = intent.getIntExtra("signal_id", -1);
                if (signalId < 0) return;
                Iterator iterator = service.signals.iterator();
                while (iterator.hasNext()) {
                    TrafficSignal signal = (TrafficSignal) iterator.next();
                    if (signal.getId() == signalId) {
                        service.suppressedKeys.add(LocationService.signalKey(signal));
                        service.pendingAlerts.remove(RouteSessionHolder.signalKey(signal));
                        iterator.remove();
                    }
                }
                if (service.activeSignal != null && service.activeSignal.getId() == signalId) {
                    ApiSecrets.dismissOverlay(service);
                    FlightUtils.releaseResources();
                    service.activeSignal = null;
                    service.activeSignalShown = false;
                }
                return;
            }
            case 4: {
                String key = intent.getStringExtra("signal_key");
                if (key != null && !key.isEmpty()) service.suppressedKeys.add(key);
                FlightUtils.releaseResources();
                return;
            }
            case 5:
                // In the app the bubble is hidden; in the background it comes back.
                if ("com.example.taxipro.ACTION_APP_FOREGROUND".equals(action)) {
                    service.removeFloatingBubble();
                } else if ("com.example.taxipro.ACTION_APP_BACKGROUND".equals(action)) {
                    service.showFloatingBubble();
                }
                return;
            case 6: {
                String key = intent.getStringExtra("signal_key");
                if (key == null || key.isEmpty()) return;
                // A rejected vote re-arms the near alert; otherwise it stays hidden until exit.
                if (intent.getBooleanExtra("vote_rejected", false)) {
                    service.exitedKeys.remove(key);
                } else {
                    service.exitedKeys.add(key);
                }
                return;
            }
            case 7:
                // Fixed-camera settings changed: the shown camera closes and the list is fetched
                // again for the last fix.
                service.clearActiveCamera();
                synchronized (service.fixedCameras) {
                    service.fixedCameras.clear();
                }
                if (service.lastLocation != null && !service.cameraFetchPending) {
                    service.fetchFixedCameras(service.lastLocation.getLatitude(), service.lastLocation.getLongitude());
                }
                return;
            case 8:
                // Access was paused or resumed: every alert closes and comes back on the next fix.
                ApiSecrets.dismissOverlay(service);
                FlightUtils.releaseResources();
                service.clearActiveCamera();
                service.nearAlertState.reset();
                service.activeSignal = null;
                service.activeSignalShown = false;
                return;
            case 10:
                if ("com.example.taxipro.ACTION_SHOW_BUBBLE".equals(action)) {
                    service.showFloatingBubble();
                } else if ("com.example.taxipro.ACTION_HIDE_BUBBLE".equals(action)) {
                    service.removeFloatingBubble();
                } else if ("com.example.taxipro.REFRESH_FLOATING".equals(action)) {
                    boolean shown = service.floatingView != null;
                    service.removeFloatingBubble();
                    if (shown) service.showFloatingBubble();
                }
                return;
            default:
                // The driver posted a signal: the list is fetched again at once.
                service.initSignals();
        }
    }
}
