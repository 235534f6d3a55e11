package androidx.appcompat.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.example.taxipro.PanicOverlay;

/**
 * The app's local-broadcast receiver (R8 put it in this package; it is no AppCompat class); mode
 * picks the owner type and what a broadcast does. Mode 4 refreshes a PanicOverlay on PANIC_UPDATED.
 */
public final class AppBroadcastReceiver extends BroadcastReceiver {
    public final int mode;
    public final Object owner;

    public AppBroadcastReceiver(int mode, Object owner) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        switch (mode) {
            // Mode 1: ACTION_CLOSE_ADS closes the ad player.
            case 1 -> ((com.example.taxipro.AdPlayerActivity) owner).finish();
            case 4 -> ((PanicOverlay) owner).updatePanics();
            // Mode 2: ACCESS_PAUSE_CHANGED drops the journey alerts that the pause now restricts.
            case 2 -> ((com.example.taxipro.SignalAlertController) owner).pruneAlerts();
            // Mode 3: the map. A pause change filters the shown signals again, new fixed-camera
            // settings reload the cameras, and signal news (updated, refresh, own report) fetch the
            // signals again.
            case 3 -> {
                com.example.taxipro.Map map = (com.example.taxipro.Map) owner;
                switch (String.valueOf(intent.getAction())) {
                    case "com.example.taxipro.ACCESS_PAUSE_CHANGED" -> map.updateSignals(map.signalList);
                    case "com.example.taxipro.FIXED_CAMERA_SETTINGS_CHANGED" -> map.startFixedCamera();
                    default -> map.centerOnKnownLocation();
                }
            }
            // Mode 10: PARTNER_ACCESS_UPDATED re-runs MyPartner's access check (a Runnable).
            case 10 -> ((Runnable) owner).run();
            // Modes 8 and 9: PANIC_UPDATED refreshes the PANIC activate and stop screens.
            case 8 -> ((com.example.taxipro.PanicActivateActivity) owner).updateUi();
            case 9 -> ((com.example.taxipro.PanicStopActivity) owner).updateUi();
            // Mode 7: SIGNAL_ALERT_FORCE_CLOSE closes the hint and tutorial dialogs over the menu.
            case 7 -> {
                com.example.taxipro.menu home = (com.example.taxipro.menu) owner;
                com.example.taxipro.ActivityCleanup.dismissDialog(home);
                com.example.taxipro.ButtonHoldTutorial2.dismissTutorials(home);
            }
            // Mode 6: USER_PRESENT (the device is unlocked) closes the lock-screen banner host; its
            // onDestroy hands the banners back to their overlay windows.
            case 6 -> ((com.example.taxipro.SignalBannerActivity) owner).closeBanner();
            default -> throw new IllegalStateException("AppBroadcastReceiver mode " + mode);
        }
    }
}
