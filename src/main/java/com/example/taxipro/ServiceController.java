/*
 * Decides whether LocationService should run, based on the selected Bluetooth devices and the
 * Android Auto projection state kept in the device_connections preferences. saveConnectedDevices
 * records the selected devices that are connected and starts asynchronous profile proxy queries.
 * refreshStateAsync queues updateActiveState on one background thread, so evaluations run one at a
 * time. updateActiveState recomputes the stored active flag. It then starts the service through
 * startLocationServiceIfAllowed, which checks login and location permissions, or stops it when
 * tracking is inactive, the app is in the background and no panic state needs it. The static
 * serviceRunning and paused flags are shared across threads and gate both the start and the stop.
 */
package com.example.taxipro;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;


/** Управлява автоматичното стартиране на проследяването според Bluetooth/Android Auto състоянието. */
public abstract class ServiceController {
    /**
     * Single-threaded, so queued state refreshes run in submission order and never overlap on the
     * preferences read-modify-write.
     */
    public static final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Set before each start attempt and cleared on stop or on a failed start; the stop branch
     * fires only while it is true.
     */
    public static volatile boolean serviceRunning;
    /**
     * While true, startLocationServiceIfAllowed returns without starting anything.
     */
    public static volatile boolean paused;

    /**
     * Requires an API token, the isLoggedIn flag, and a driver id that is neither empty nor "0"; a
     * missing id falls back to the empty default and fails.
     */
    public static boolean isLoggedIn(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("driver_prefs", Context.MODE_PRIVATE);
        String driverId = preferences.getString("id", "");
        return ApiSecrets.hasToken()
                && preferences.getBoolean("isLoggedIn", false)
                && !driverId.isEmpty()
                && !"0".equals(driverId);
    }

    /**
     * Shows an auto-cancelable notification that opens the app, so the user can start tracking
     * when it cannot be started automatically.
     */
    public static void showTapToStartNotification(Context context) {
        // A null NotificationManager would throw inside this block, so every failure is caught and
        // never reaches the caller.
        try {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Channels exist only from Android O; creating an already existing channel again is
            // harmless, so this can run on every call.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                manager.createNotificationChannel(new android.app.NotificationChannel(
                        "device_autostart", "TaxiPro", NotificationManager.IMPORTANCE_DEFAULT));
            }
            Intent intent = new Intent(context, MainActivity.class);
            // Request code 74 and notification id 74 are fixed, so repeated calls update one
            // pending intent and replace one notification instead of stacking them.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 74, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    ? new Notification.Builder(context, "device_autostart")
                    : new Notification.Builder(context);
            Notification notification = builder
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle("TaxiPro")
                    .setContentText("Натиснете за стартиране / Tap to start")
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(true)
                    .build();
            manager.notify(74, notification);
        } catch (RuntimeException ignored) {
            // Notification failures are ignored.
        }
    }

    /**
     * On Android S and later, returns silently without BLUETOOTH_CONNECT, because the device
     * queries below need it.
     */
    public static void saveConnectedDevices(ContextWrapper context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (context.checkSelfPermission(Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }

        try {
            BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            if (bluetoothManager == null) {
                return;
            }

            // Collects the addresses of devices currently connected over the GATT client and GATT
            // server profiles.
            Set<String> current = new HashSet<>();
            int[] resolverSupportedTransports = {BluetoothProfile.GATT, BluetoothProfile.GATT_SERVER};
            for (int transport : resolverSupportedTransports) {
                List<BluetoothDevice> devices = bluetoothManager.getConnectedDevices(transport);
                for (BluetoothDevice device : devices) {
                    current.add(device.getAddress());
                }
            }

            SharedPreferences preferences = context.getSharedPreferences("device_connections", Context.MODE_PRIVATE);
            // Merged with the stored set, so a stored entry is dropped here only when it is no
            // longer among the selected devices.
            current.addAll(preferences.getStringSet("connected", Collections.emptySet()));
            // Запазваме само устройства, избрани в настройките.
            current.retainAll(preferences.getStringSet("devices", Collections.emptySet()));
            preferences.edit().putStringSet("connected", current).apply();

            BluetoothAdapter adapter = bluetoothManager.getAdapter();
            // Headset and A2DP connections are queried only while the adapter is on; the GATT
            // result above is saved either way.
            if (adapter == null || !adapter.isEnabled()) {
                return;
            }

            int[] legacyProfileMarkers = {BluetoothProfile.HEADSET, BluetoothProfile.A2DP};
            for (int profile : legacyProfileMarkers) {
                // getProfileProxy answers asynchronously, so ConnectedDevicesListener gets its
                // results after this method has returned.
                adapter.getProfileProxy(context, new ConnectedDevicesListener(preferences, context, adapter), profile);
            }
        } catch (RuntimeException ignored) {
            // Bluetooth failures are ignored.
        }
    }

    /**
     * Uses the application context, so the queued task keeps no Activity or Service alive.
     */
    public static void refreshStateAsync(Context context, boolean allowStopWhenInactive) {
        Context appContext = context.getApplicationContext();
        executor.execute(() -> updateActiveState(appContext, allowStopWhenInactive));
    }

    public static void updateActiveState(Context context, boolean allowStopWhenInactive) {
        SharedPreferences preferences = context.getSharedPreferences("device_connections", Context.MODE_PRIVATE);
        boolean projected = false;
        // Projection counts only when Android Auto tracking is enabled; otherwise projected stays
        // false.
        if (preferences.getBoolean("android_auto", false)) {
            try (Cursor cursor = context.getContentResolver().query(
                    Uri.parse("content://androidx.car.app.connection"),
                    new String[]{"CarConnectionState"},
                    null,
                    null,
                    null)) {
                // Only states 0 (not connected) and 2 (projection) update the stored flag.
                if (cursor != null && cursor.moveToFirst()) {
                    int column = cursor.getColumnIndex("CarConnectionState");
                    if (column >= 0) {
                        int state = cursor.getInt(column);
                        if (state == 0 || state == 2) {
                            preferences.edit()
                                    .putBoolean("projected", state == 2)
                                    .apply();
                        }
                    }
                }
            } catch (RuntimeException ignored) {
                // ContentProvider can be unavailable.
            }
            // Read back from preferences, so other states or a failed query fall back to the last
            // stored value.
            projected = preferences.getBoolean("projected", false);
        }

        // Copied before retainAll because the set returned by getStringSet must not be modified.
        Set<String> connected = new HashSet<>(preferences.getStringSet("connected", Collections.emptySet()));
        connected.retainAll(preferences.getStringSet("devices", Collections.emptySet()));
        // Example: connected {A, B} and devices {B} leave {B}, so with bluetooth on this is true;
        // with devices {} it is false.
        boolean bluetoothActive = preferences.getBoolean("bluetooth", false) && !connected.isEmpty();
        boolean carActive = preferences.getBoolean("android_auto", false) && projected;
        boolean active = bluetoothActive || carActive;
        // Read before it is overwritten, so the start branch can tell a new inactive-to-active
        // change from a repeat.
        boolean previous = preferences.getBoolean("active", false);
        preferences.edit().putBoolean("active", active).apply();

        // Starts when active and either newly active or not paused; stops only when inactive, the
        // caller allows it, the service is marked running, the app is in the background and no
        // panic state needs the service.
        if (active && (!previous || !paused)) {
            startLocationServiceIfAllowed(context);
        } else if (!shouldPreserveRuntimeWork(context) && !active && allowStopWhenInactive && serviceRunning
                && !GlobalClass.isAppInForeground()) {
            context.stopService(new Intent(context, LocationService.class));
            serviceRunning = false;
        }
    }

    /** Returns true while the current driver's panic state still needs the service. */
    private static boolean shouldPreserveRuntimeWork(Context context) {
        // Panic state lives in a per-driver preferences file named after the URI-encoded driver
        // id, so only the current driver's state is checked.
        if (ApiSecrets.hasToken()) {
            String driverId = TaxiUtils2.getDriverId(context);
            if (!driverId.isEmpty()) {
                SharedPreferences queues = context.getSharedPreferences(
                        "panic_v1_" + Uri.encode(driverId),
                        Context.MODE_PRIVATE);
                // A pending arm value or a stop or confirm flag is enough to keep the service.
                if (!queues.getString("arm", "").isEmpty()
                        || queues.getBoolean("stop", false)
                        || queues.getBoolean("confirm", false)) {
                    return true;
                }
                try {
                    // A missing snapshot defaults to an empty object with no own entry; malformed
                    // JSON throws and counts as no panic.
                    JSONObject snapshot = new JSONObject(queues.getString("snapshot", "{}"));
                    JSONObject own = snapshot.optJSONObject("own");
                    // optString returns an empty string for a missing state, so an own entry
                    // without a state also keeps the service.
                    if (own != null && !"closed".equals(own.optString("state"))) return true;
                } catch (Exception ignored) {
                    // Невалиден snapshot се пренебрегва.
                }
            }
        }
        return false;
    }

    /**
     * The checks run in order: pause and login, then fine location, then background location only
     * when the app is not in the foreground; each permission failure shows the tap-to-start
     * notification instead.
     */
    public static void startLocationServiceIfAllowed(Context context) {
        if (paused || !isLoggedIn(context)) {
            return;
        }
        // Без fine location услугата не се стартира.
        if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            showTapToStartNotification(context);
            return;
        }
        // In the background, starting also requires the background location permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                && !GlobalClass.isAppInForeground()
                && context.checkSelfPermission(Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            showTapToStartNotification(context);
            return;
        }
        try {
            // Marked before the start call and reset if the start throws.
            serviceRunning = true;
            Intent intent = new Intent(context, LocationService.class)
                    .putExtra("device_automatic_start", true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // From Android O this uses startForegroundService; a refused start throws and is
                // handled in the catch.
                context.startForegroundService(intent);
            } else {
                context.startService(intent);
            }
        } catch (RuntimeException ignored) {
            serviceRunning = false;
            showTapToStartNotification(context);
        }
    }
}
