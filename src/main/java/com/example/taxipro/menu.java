/*
 * Home menu activity for a logged-in driver. On creation it sends users without the isLoggedIn
 * flag to MainActivity; otherwise it wires the menu buttons and starts an update check and a
 * background driver task. Location work goes through runWhenResumed, which runs an action at once
 * while the activity is resumed or keeps the latest one in pendingAction until onResume drains it;
 * permission and settings results re-enter that path with MenuActionTask codes. waitingForLocation
 * survives recreation through the saved state, and the lifecycle callbacks broadcast foreground
 * and background events and hold the force-close receiver between onStart and onStop.
 */
package com.example.taxipro;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import androidx.activity.EdgeToEdge;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.common.GoogleApiAvailabilityLight;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.tasks.Task;

import java.io.File;

import okhttp3.OkHttpClient;
import okhttp3.Request;

public class menu extends BaseActivity {
    /**
     * True while a permission or location-settings prompt awaits its result; saved in
     * onSaveInstanceState and read back in onCreate.
     */
    public boolean waitingForLocation;
    /**
     * Single slot: a newer action queued before resume replaces the older one.
     */
    public Runnable pendingAction;
    /**
     * Set in onResume and cleared in onPause; decides whether runWhenResumed runs an action now or
     * defers it.
     */
    public boolean resumed;
    public final androidx.appcompat.app.AppBroadcastReceiver forceCloseReceiver = new androidx.appcompat.app.AppBroadcastReceiver(7, this);
    public static final int NO_VALUE; static { NO_VALUE = 0; }

    public final boolean hasLocationPermission() {
        // A grant of either fine or coarse location counts; 0 is
        // PackageManager.PERMISSION_GRANTED.
        return checkSelfPermission("android.permission.ACCESS_FINE_LOCATION") == 0
                || checkSelfPermission("android.permission.ACCESS_COARSE_LOCATION") == 0;
    }

    public final void startLocationService() {
        // The service starts only with a location permission and a logged-in driver; from API 26
        // it is started through startForegroundService.
        if (hasLocationPermission() && ServiceController.isLoggedIn(this)) {
            Intent intent = new Intent(this, LocationService.class);
            if (Build.VERSION.SDK_INT >= 26) {
                ContextCompat.startForegroundService(this, intent);
            } else {
                startService(intent);
            }
            android.util.Log.d("MENU", "LocationService стартиран");
        }
    }

    public final void runWhenResumed(Runnable action) {
        // Actions that arrive while the activity is finishing or destroyed are dropped, not kept.
        if (isFinishing() || isDestroyed()) return;
        if (resumed) {
            action.run();
        } else {
            pendingAction = action;
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For request 9001 the wait flag clears whatever the result, and only RESULT_OK queues
        // action 3.
        if (requestCode == 9001) {
            waitingForLocation = false;
            if (resultCode == RESULT_OK) {
                runWhenResumed(new MenuActionTask(this, 3));
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        EdgeToEdge.enable(this);
        SharedPreferences prefs = getSharedPreferences("driver_prefs", MODE_PRIVATE);
        boolean isLoggedIn = prefs.getBoolean("isLoggedIn", false);
        // Without the isLoggedIn flag the user goes to MainActivity in a cleared task, and the
        // early return skips building this screen.
        if (!isLoggedIn) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
            return;
        }

        // Makes sure an "ads" folder exists in the app's external files directory; the outcome is
        // only logged.
        File dir = new File(getExternalFilesDir(null), "ads");
        if (!dir.exists()) {
            boolean created = dir.mkdirs();
            android.util.Log.d("ADS", "DIR CREATED: " + created + " PATH: " + dir.getAbsolutePath());
        } else {
            android.util.Log.d("ADS", "DIR EXISTS: " + dir.getAbsolutePath());
        }

        setContentView(R.layout.activity_home);
        View root = findViewById(R.id.main);
        ViewCompat.setOnApplyWindowInsetsListener(root, new InsetsPaddingListener(1));

        findViewById(R.id.btnFriends).setOnClickListener(new MenuClickListener2(this, 1));

        View btnStartAuto = findViewById(R.id.btnPanic);
        SharedPreferences role_prefs = getSharedPreferences("driver_prefs", Context.MODE_PRIVATE);
        String roleActivity = role_prefs.getString("driving_role", "TAXI");
        // The panic button is enabled only for the TAXI or TRUCK driving role, and a missing role
        // counts as TAXI.
        boolean isTaxiOrTruck = "TAXI".equals(roleActivity) || "TRUCK".equals(roleActivity);
        btnStartAuto.setEnabled(isTaxiOrTruck);
        btnStartAuto.setOnClickListener(new MenuClickListener2(this, 2));

        PanicState.getInstance(this);

        // The timestamp query and the no-cache header keep the update check from being answered
        // from a cache; the response reaches DriverServiceHelper asynchronously.
        String updateCheckUrl = BackendConfig.UPDATES + "/updates.json?t=" + System.currentTimeMillis();

        Request request;
        Request.Builder builder = new Request.Builder();
        builder.url(updateCheckUrl);
        builder.header("Cache-Control", "no-cache");
        request = builder.build();

        OkHttpClient httpClient = SharedConfig.sharedConfig;
        httpClient.newCall(request).enqueue(new DriverServiceHelper(this));


        ((ImageButton)findViewById(R.id.simulateStandard)).setOnClickListener(new MenuClickListener2(this, 3));
        ((ImageButton)findViewById(R.id.cityBtn)).setOnClickListener(new MenuClickListener2(this, 4));
        ((ImageButton)findViewById(R.id.kwtoBtn)).setOnClickListener(new MenuClickListener2(this, 5));
        ((ImageButton)findViewById(R.id.btnShift)).setOnClickListener(new MenuClickListener2(this, 6));
        ImageButton btn8 = (ImageButton)findViewById(R.id.portboxBtn);
        btn8.setImageDrawable(new MapMarkerDrawable(this, false));
        btn8.setOnClickListener(new MenuClickListener2(this, 7));
        // A second helper gets the application context rather than the activity and runs on a new
        // thread with the driver id and the API token.
        DriverServiceHelper serviceHelper = new DriverServiceHelper();
        Context applicationContext = getApplicationContext();
        serviceHelper.state = applicationContext;
        String driverId = TaxiUtils2.getDriverId(applicationContext);
        new Thread(new androidx.emoji2.text.k_2(serviceHelper, driverId, ApiSecrets.token, 2)).start();
        View btnPayment = (ImageButton) findViewById(R.id.lokBtn);
        // The listener is set only if the layout provides this button.
        if (btnPayment != null) {
            btnPayment.setOnClickListener(new MenuClickListener2(this, 0));
        }

        SharedPreferences debug_prefs = getSharedPreferences("driver_prefs", MODE_PRIVATE);
        String userRole = debug_prefs.getString("role", "USER");
        android.util.Log.d("USER_ROLE", userRole);

        // The callback is created enabled with this activity as its lifecycle owner, so back
        // presses reach it instead of the default behaviour.
        DisabledBackCallback callback = new DisabledBackCallback(true);
        getOnBackPressedDispatcher().addCallback(this, callback);

        // When the activity is recreated while a location prompt is outstanding, the location flow
        // is not restarted; otherwise action 2 waits for the first resume.
        waitingForLocation = savedInstanceState != null
                && savedInstanceState.getBoolean("waiting_for_location_dialog");

        if (!waitingForLocation) {
            runWhenResumed(new MenuActionTask(this, 2));
        }
    }

    @Override
    public final void onPause() {
        // Cleared first, so actions arriving during the pause are deferred.
        resumed = false;
        super.onPause();
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.example.taxipro.ACTION_APP_BACKGROUND"));
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == 1001) {
            waitingForLocation = false;
            // The permission state is checked again instead of reading grantResults, so a grant of
            // either fine or coarse location continues with action 1.
            if (hasLocationPermission()) {
                runWhenResumed(new MenuActionTask(this, 1));
            }
        }
    }

    @Override
    public final void onResume() {
        super.onResume();

        // resumed is set first so runWhenResumed runs the drained action immediately; clearing the
        // slot before running stops the same action from running again on a later resume.
        resumed = true;
        Runnable pending = pendingAction;
        pendingAction = null;
        if (pending != null) {
            runWhenResumed(pending);
        }
        AppVersionReporter.report(this);
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.example.taxipro.ACTION_APP_FOREGROUND"));
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("waiting_for_location_dialog", waitingForLocation);
    }

    @Override
    public final void onStart() {
        super.onStart();
        LocalBroadcastManager bm = LocalBroadcastManager.getInstance(this);
        IntentFilter filter = new IntentFilter("com.example.taxipro.SIGNAL_ALERT_FORCE_CLOSE");
        // Registered here and removed in onStop, so force-close broadcasts are handled only while
        // the activity is started.
        bm.registerReceiver(this.forceCloseReceiver, filter);
    }

    @Override
    public final void onStop() {
        super.onStop();
        try {
            // Any exception from unregistering is ignored, so onStop always completes.
            LocalBroadcastManager.getInstance(this).unregisterReceiver(this.forceCloseReceiver);
        } catch (Exception ignored) {
        }
    }

    public final void requestLocationSettings() {
        // Priority 100 (high accuracy) is asked with fine permission, otherwise 102 (balanced
        // power). Since neither equals 105, the minimum update interval always comes out as 3000
        // ms, next to a 5000 ms interval and a 5000 ms maximum delay.
        int priority = (checkSelfPermission("android.permission.ACCESS_FINE_LOCATION") == 0) ? 100 : 102;
        long minUpdateIntervalMillis = (priority != 105) ? Math.min(3000L, 5000L) : 3000L;
        long maxWaitTimeMillis = Math.max(0L, 5000L);
        LocationRequest request = new LocationRequest.Builder(priority, 5000L)
                .setMinUpdateIntervalMillis(minUpdateIntervalMillis)
                .setMaxUpdateDelayMillis(maxWaitTimeMillis)
                .setWaitForAccurateLocation(true)
                .build();

        LocationSettingsRequest settingsRequest = new LocationSettingsRequest.Builder()
                .addLocationRequest(request)
                .setAlwaysShow(true)
                .build();

        // Success and failure both go to a MenuCallback bound to this activity, so the listeners
        // are dropped when the activity stops.
        Task<LocationSettingsResponse> task = LocationServices.getSettingsClient(this).checkLocationSettings(settingsRequest);
        task.addOnSuccessListener(this, new MenuCallback(this));
        task.addOnFailureListener(this, new MenuCallback(this));

        // The Play Services availability code is only logged, with 0 reported as OK.
        int playServicesStatus = GoogleApiAvailabilityLight.getInstance().isGooglePlayServicesAvailable(this);
        android.util.Log.d("MENU", "PlayServices status=" + playServicesStatus
                + (playServicesStatus == 0 ? " OK" : " NOT AVAILABLE"));
    }

}
