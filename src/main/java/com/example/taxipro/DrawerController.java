package com.example.taxipro;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * The fixed-camera overlay of LocationService: one camera at a time, shown either as a sign with
 * the distance (banner) or, for a camera that needs verification, as a confirm / reject card
 * (verifyView). update() moves the distance and plays the warning sound as the driver nears it.
 */
public abstract class DrawerController {
    public static View view;
    public static SpeedSignView banner;
    public static CameraActivationView verifyView;
    public static int cameraId = -1;
    public static boolean verifying;
    /** The verification card asks for its answer (showPending), so it stays up wherever the driver is. */
    public static boolean shown;
    public static boolean attached;
    /** A VisibilityDrawListener has seen the view really visible and posted its ViewCleanupTask. */
    public static boolean visiblePosted;
    public static int speedLimit;
    public static final ThresholdChecker warning = new ThresholdChecker();
    public static Context context;
    public static WindowManager windowManager;
    public static RouteSessionHolder sessionHolder;
    public static LayoutWatcher layoutWatcher;
    public static MediaPlayer player;
    public static final Handler handler = new Handler(Looper.getMainLooper());
    /** The draw listener (VisibilityDrawListener) that waits for the overlay to be really visible. */
    public static ViewTreeObserver observer;
    public static ViewTreeObserver.OnDrawListener drawListener;
    /** The verification was answered, so the overlay's later steps do nothing. */
    public static boolean finished;

    public static int dp(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /** Shows the distance (m) and warns at the speed (km/h, NaN when unknown). */
    public static void update(float distance, float kmh) {
        if (view == null) return;
        if (banner != null) {
            if (banner.limitKm != speedLimit) banner.limitKm = speedLimit;
            banner.setSpeed(distance);
        }
        if (verifyView != null) {
            // The card's band shows the distance as its default "300м" does.
            verifyView.frame.label = Math.round(distance) + "м";
            verifyView.invalidate();
        }
        if (verifying || context == null) return;
        int level = warning.checkThreshold(kmh);
        if (level == 0) return;
        releasePlayer();
        try {
            MediaPlayer sound = MediaPlayer.create(context, level >= 2 ? R.raw.camera_overspeed : R.raw.camera_warning,
                    ApiErrorHelper.alertAttributes(), 0);
            if (sound != null) {
                player = sound;
                sound.setOnCompletionListener(new PlayerReleaseListener(0));
                sound.start();
            }
        } catch (RuntimeException ignored) {
            releasePlayer();
        }
    }

    /** Called once the verification card is in its window; it is then kept within the screen. */
    public static void onAttached(View shownView) {
        attached = true;
        if (layoutWatcher != null) {
            shownView.getViewTreeObserver().addOnGlobalLayoutListener(layoutWatcher);
            layoutWatcher.onGlobalLayout();
        }
    }

    /**
     * The driver waved the overlay away (TouchDismissListener): LocationService keeps the camera
     * dismissed until the driver has left it and takes the overlay down.
     */
    public static void dismiss() {
        Context appContext = context;
        if (view == null || appContext == null) return;
        LocalBroadcastManager.getInstance(appContext)
                .sendBroadcast(new Intent("com.example.taxipro.FIXED_CAMERA_DISMISSED"));
    }

    /** Ten seconds after the overlay became visible the verification card asks for the answer. */
    public static void showPending() {
        if (verifyView == null) return;
        verifying = true;
        shown = true;
        verifyView.setVisibility(View.VISIBLE);
    }

    /** The driver's session ended while the overlay was up: it is taken down. */
    public static void onSessionInvalid() {
        remove();
    }

    public static void onSessionValid() {
        refresh();
    }

    /** Redraws the overlay with its current state. */
    public static void refresh() {
        if (view != null) view.invalidate();
    }

    /** Takes the camera overlay off the screen and forgets it. */
    public static void remove() {
        View shownView = view;
        WindowManager manager = windowManager;
        if (shownView != null && layoutWatcher != null) {
            shownView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutWatcher);
        }
        view = null;
        banner = null;
        verifyView = null;
        layoutWatcher = null;
        cameraId = -1;
        verifying = false;
        shown = false;
        attached = false;
        visiblePosted = false;
        finished = false;
        sessionHolder = null;
        releasePlayer();
        if (shownView != null && manager != null) {
            try {
                BannerOverlays.hide(manager, shownView);
            } catch (RuntimeException ignored) {
                // Already detached.
            }
        }
    }

    private static void releasePlayer() {
        MediaPlayer current = player;
        player = null;
        if (current != null) {
            try {
                current.release();
            } catch (RuntimeException ignored) {
            }
        }
    }
}
