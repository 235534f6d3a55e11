/*
 * Keeps a registry of banner views and places each one in one of two ways. If the banner activity
 * is live, the view goes into that activity's overlay container. Otherwise it goes into the window
 * manager with a dim layer. show registers the view, places it, and on a dark or locked screen
 * also starts SignalBannerActivity. attach moves a registered view into the activity's container.
 * hide unregisters the view, detaches it and closes the activity once no banners remain. The
 * static map and activity field are the state these calls share with the activity.
 */
package com.example.taxipro;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import java.util.LinkedHashMap;

public abstract class BannerOverlays {
    /**
     * Insertion-ordered map from each banner view to its window entry. show registers a view here
     * before placing it and removes it again if placing throws.
     */
    public static final LinkedHashMap<View, OverlayWindow> banners = new LinkedHashMap<>();
    /**
     * Banner activity that currently hosts banners, or null. show checks it to choose where the
     * view goes, and hide closes it when the map empties.
     */
    public static SignalBannerActivity activity;

    public static void show(Context context, WindowManager windowManager, View view,
                     WindowManager.LayoutParams layoutParams) {
        // Showing any view other than PendingView.shownLayout first calls PendingView.hide.
        // Showing that same view again skips the call.
        if (view != PendingView.shownLayout) {
            PendingView.hide();
        }
        OverlayWindow window =
                new OverlayWindow(view, layoutParams, windowManager);
        // The view is registered before it is placed so attach and hide can find its entry. The
        // catch below undoes this, so a view that failed to place never stays in the map.
        banners.put(view, window);
        try {
            Activity current = activity;
            // With a live activity, the view goes into the activity's container and the method
            // returns early, so the lock-screen launch below is skipped.
            if (current != null && !current.isFinishing()) {
                attach(activity, window);
                SignalBannerActivity activityHost = activity;
                // The pending hide is removed before the new one is posted, so only one timer
                // exists and each show restarts the 15000 ms countdown.
                activityHost.handler.removeCallbacks(activityHost.hideRunnable);
                activityHost.handler.postDelayed(activityHost.hideRunnable, 15000L);
                return;
            }
            // Without a host activity, the view is added through DimOverlayManager and marked
            // attached. attach and hide then remove it through the window manager instead of a
            // parent group.
            DimOverlayManager.addDimmedView(view, layoutParams, windowManager);
            window.attached = true;
        } catch (RuntimeException exception) {
            banners.remove(view);
            throw exception;
        }
        // On a dark or locked screen, also bring up the banner activity.
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        KeyguardManager keyguardManager =
                (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        // The screen counts as locked if it is not interactive or the keyguard is locked. A
        // missing service makes its half of the test false.
        boolean locked = (powerManager != null && !powerManager.isInteractive())
                || (keyguardManager != null && keyguardManager.isKeyguardLocked());
        if (!locked) {
            return;
        }
        // On API 29 and later, the activity is not started without overlay permission, and the
        // banner stays in the window overlay.
        if (Build.VERSION.SDK_INT >= 29 && !Settings.canDrawOverlays(context)) {
            return;
        }
        Intent intent = new Intent(context, SignalBannerActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP
                        | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        try {
            // A failed launch is logged and swallowed, and the banner already added above stays
            // visible.
            context.startActivity(intent);
        } catch (RuntimeException exception) {
            Log.w("SignalBanner", "Lock-screen banner unavailable", exception);
        }
    }

    /**
     * Returns true if any registered banner other than the given view exists. For example, a map
     * holding only view gives false, and one holding view and another gives true.
     */
    public static boolean hasOtherView(SpeedSignView view) {
        for (View candidate : banners.keySet()) {
            if (candidate != view) {
                return true;
            }
        }
        return false;
    }

    /**
     * The order matters because a view can have only one parent. The dim is removed and the view
     * is detached from the window manager or its old parent before it is added to the host's
     * overlayView.
     */
    public static void attach(SignalBannerActivity host, OverlayWindow entry) {
        DimOverlayManager.removeDim(entry.view);
        if (entry.attached) {
            entry.windowManager.removeViewImmediate(entry.view);
            entry.attached = false;
        }
        if (entry.view.getParent() instanceof ViewGroup) {
            ((ViewGroup) entry.view.getParent()).removeView(entry.view);
        }
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                entry.layoutParams.width, entry.layoutParams.height, entry.layoutParams.gravity);
        // The window's y and x offsets become top and left margins inside the FrameLayout, and
        // width, height and gravity carry over unchanged.
        params.topMargin = entry.layoutParams.y;
        params.leftMargin = entry.layoutParams.x;
        host.overlayView.addView(entry.view, params);
        DimOverlayManager.dimView(entry.view, host.overlayView);
    }

    public static void hide(WindowManager windowManager, View view) {
        DimOverlayManager.removeDim(view);
        OverlayWindow entry = banners.remove(view);
        // A view not found in the map is removed directly from the given window manager.
        if (entry == null) {
            windowManager.removeView(view);
            return;
        }
        if (entry.attached) {
            entry.windowManager.removeView(view);
        } else if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        // Once the last banner is gone, the host activity is closed through closeBanner.
        if (banners.isEmpty()) {
            SignalBannerActivity host = activity;
            if (host != null) {
                host.closeBanner();
            }
        }
    }
}
