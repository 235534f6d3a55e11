package com.example.taxipro;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppBroadcastReceiver;
import androidx.core.view.WindowCompat;

import java.util.ArrayList;

/**
 * Hosts the signal banner overlays held by BannerOverlays; the hide callback is posted 15 seconds
 * after creation and again on every new intent.
 */
public final class SignalBannerActivity extends Activity {

    /**
     * Main looper, so the hide callback runs on the UI thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public FrameLayout overlayView;

    public final Runnable hideRunnable = this::closeBanner;

    // Receives ACTION_USER_PRESENT
    public final AppBroadcastReceiver userPresentReceiver = new AppBroadcastReceiver(6, this);
    /**
     * onDestroy unregisters the receiver only when this flag shows it was registered.
     */
    public boolean receiverRegistered = false;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        window.addFlags(
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS |
                        WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
        );

        // Show over the lock screen and turn the screen on
        if (Build.VERSION.SDK_INT >= 27) {
            setShowWhenLocked(true);
            setTurnScreenOn(true);
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                    | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        }
        WindowCompat.setDecorFitsSystemWindows(window, false);
        // No dimming behind the banner
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        overlayView = new FrameLayout(this);
        setContentView(overlayView);

        // Move the pending overlays into this activity
        BannerOverlays.activity = this;
        // finish() does not stop onCreate; the timeout and receiver below are still set up and
        // released again in onDestroy.
        if (BannerOverlays.banners.isEmpty()) {
            closeBanner();
        } else {
            // Iterates over a copy, so changes attach makes to the map cannot break the loop.
            for (OverlayWindow banner : new ArrayList<>(BannerOverlays.banners.values())) {
                BannerOverlays.attach(this, banner);
            }
        }

        // Run the hide callback after 15 s
        handler.removeCallbacks(hideRunnable);
        handler.postDelayed(hideRunnable, 15_000L);

        // Listen for the user unlocking the device
        IntentFilter filter = new IntentFilter(Intent.ACTION_USER_PRESENT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(userPresentReceiver, filter, RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(userPresentReceiver, filter);
        }
        receiverRegistered = true;
    }

    /** Finish, removing the task as well when this activity is its root. */
    public final void closeBanner() {
        if (isTaskRoot()) finishAndRemoveTask(); else finish();
    }

    @Override
    public final void onBackPressed() {
        // Ignore Back while a signal confirmation banner awaits its answer
        if (ApiSecrets.overlayView != null) return;
        closeBanner();
    }

    @Override
    public final void onDestroy() {
        // Drops the pending hide callback so it never runs after destruction.
        handler.removeCallbacksAndMessages(null);
        if (receiverRegistered) {
            unregisterReceiver(userPresentReceiver);
        }
        // Hand every overlay not yet attached back to its WindowManager; drop the ones that fail.
        if (BannerOverlays.activity == this) {
            BannerOverlays.activity = null;
            for (java.util.Map.Entry<View, OverlayWindow> entry : new ArrayList<>(BannerOverlays.banners.entrySet())) {
                OverlayWindow banner = entry.getValue();
                if (banner.attached) continue;  // already floating
                View v = banner.view;
                DimOverlayManager.removeDim(v);
                // The view must leave this activity's FrameLayout before another window can take
                // it.
                if (v.getParent() instanceof ViewGroup) ((ViewGroup) v.getParent()).removeView(v);
                try {
                    DimOverlayManager.addDimmedView(v, banner.layoutParams, banner.windowManager);
                    banner.attached = true;
                } catch (RuntimeException e) {
                    android.util.Log.w("SignalBanner", "Could not restore overlay", e);
                    // The map is keyed by the view, so a failed overlay is dropped entirely.
                    BannerOverlays.banners.remove(v);
                }
            }
        }
        super.onDestroy();
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Restart the 15 s timeout
        setIntent(intent);
        handler.removeCallbacks(hideRunnable);
        handler.postDelayed(hideRunnable, 15_000L);
    }
}
