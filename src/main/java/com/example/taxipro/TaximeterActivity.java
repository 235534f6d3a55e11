/*
 * Entry screen of the taximeter. onCreate first checks that any data URI on the intent matches the
 * one built from TaximeterService.computeSessionId. It then requires local activation, and only
 * after that shows RoadEventCache's panel on a black full-screen root. The device id read at
 * creation is compared again on each resume, so a changed id closes the screen.
 */
package com.example.taxipro;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public final class TaximeterActivity extends BaseActivity {
    static final int DEFAULT_MODE = 0;
    public String deviceId;
    public RoadEventCache overlay;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String expected = TaximeterService.computeSessionId(this);
        // An empty session id always closes the screen, while an intent carrying no data passes
        // the URI check.
        if (expected.isEmpty() || intent.getData() != null
                && !TaximeterService.buildDataUri(expected).equals(intent.getData())) {
            finish();
            return;
        }
        deviceId = MeterStore.getDeviceId(this);
        SharedPreferences prefs = getSharedPreferences("local_taximeter_access", MODE_PRIVATE);
        if (!prefs.getBoolean("activated", false)) {
            TaxiUtils2.requireActivation(this,
                    new ActivityActionTask(this, 0),
                    new ActivityActionTask(this, 1));
            // Without activation no UI is built and overlay stays null, which is why onPause,
            // onResume and the permission callback all test it.
            return;
        }
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(0xFF000000);
        overlay = new RoadEventCache(this, new ActivityActionTask(this, 2));
        root.addView((TextPanelView) overlay.cachePrefs, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(root);
    }

    @Override
    public final void onPause() {
        if (overlay != null) {
            ((TextPanelView) overlay.cachePrefs).removeCallbacks((TaskRunnable3) overlay.cacheName);
        }
        super.onPause();
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode,
                                                 String[] permissions,
                                                 int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (overlay != null) overlay.onLocationPermissionResult(requestCode);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // deviceId is still null when onCreate closed early, so this finishes again in that case.
        if (deviceId == null || !deviceId.equals(MeterStore.getDeviceId(this))) {
            finish();
            return;
        }
        if (overlay != null) overlay.refreshVisibility();
    }
}
