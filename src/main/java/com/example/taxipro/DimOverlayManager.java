/*
 * Keeps a static stack of dim overlays and lets only the newest one show. An overlay can be a
 * window's own dim, a scrim view inside a FrameLayout, or a view added through a WindowManager.
 * Each add goes through putOverlay, which moves its key to the end of the insertion-ordered map
 * and calls refreshOverlays to tell every entry whether it is the active one. removeDim
 * deactivates and resets one entry, then refreshes so the next newest becomes active.
 */
package com.example.taxipro;

import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.WeakHashMap;

public abstract class DimOverlayManager {
    /**
     * Keys are views or windows; insertion order decides which overlay is newest.
     */
    public static final LinkedHashMap<Object, StateCallback> overlays = new LinkedHashMap<>();
    /**
     * With weak keys a window can be collected without an explicit removal; the value only records
     * that dimming was set up.
     */
    public static final WeakHashMap<Window, Boolean> dimmedWindows = new WeakHashMap<>();

    public static void addDimmedView(View view, WindowManager.LayoutParams params, WindowManager windowManager) {
        params.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        params.dimAmount = 0.3f;
        windowManager.addView(view, params);
        putOverlay(view, new WindowDimmer(view, params, windowManager));
    }

    public static void removeDim(Object key) {
        StateCallback overlay = overlays.remove(key);
        if (overlay != null) {
            try {
                // Deactivation errors are ignored so that onReset and the refresh still run.
                overlay.onStateChanged(false);
            } catch (RuntimeException ignored) {
            }
            overlay.onReset();
        }
        refreshOverlays();
    }

    public static void dimView(View view, FrameLayout frameLayout) {
        removeDim(view);
        View overlay = new View(frameLayout.getContext());
        // Alpha 0x4D is 77/255, about 30% black, the same strength as the 0.3 dim amounts.
        overlay.setBackgroundColor(0x4D000000);
        overlay.setClickable(false);
        overlay.setFocusable(false);
        overlay.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        overlay.setElevation(view.getElevation());
        overlay.setTranslationZ(view.getTranslationZ());
        FrameLayout.LayoutParams overlayParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
        );
        // Inserting at the target's index puts the scrim just below it in drawing order, and a
        // view not in the layout (index -1) puts it at 0. Copying elevation keeps the scrim on the
        // same z-plane, so it doesn't draw above the view.
        frameLayout.addView(overlay, Math.max(0, frameLayout.indexOfChild(view)), overlayParams);
        putOverlay(view, new ViewVisibilityHolder(overlay, frameLayout));
    }

    // Only the most recently added overlay stays active; overlays that fail are dropped and the pass repeats.
    public static void refreshOverlays() {
        boolean retry;
        do {
            retry = false;
            Object last = null;
            Iterator iterator = overlays.values().iterator();
            while (iterator.hasNext()) {
                last = iterator.next();
            }
            StateCallback active = (StateCallback) last;
            // Iterates over a copy because a failing entry is removed mid-loop. Example: with A, B
            // and C, only C gets true; if C throws, it is reset and dropped, and the repeat makes
            // B active.
            for (Object item : new LinkedHashMap<>(overlays).entrySet()) {
                Map.Entry createdListener = (Map.Entry) item;
                try {
                    ((StateCallback) createdListener.getValue()).onStateChanged(createdListener.getValue() == active);
                } catch (RuntimeException exception) {
                    overlays.remove(createdListener.getKey());
                    ((StateCallback) createdListener.getValue()).onReset();
                    retry = true;
                }
            }
        } while (retry);
    }

    public static void putOverlay(Object key, StateCallback overlay) {
        // Removing first moves an existing key to the end, so adding it again makes it the newest.
        overlays.remove(key);
        overlays.put(key, overlay);
        refreshOverlays();
    }

    public static void dimWindow(Window window) {
        // put returns null only the first time a window is seen, so setup runs once per window.
        if (window != null && dimmedWindows.put(window, Boolean.TRUE) == null) {
            WindowDimController dimController = new WindowDimController(window);
            window.setDimAmount(0.3f);
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            View decorView = window.getDecorView();
            decorView.addOnAttachStateChangeListener(new WindowAttachListener(window, dimController));
            // If the decor view isn't attached yet, only the attach listener is registered here.
            if (decorView.isAttachedToWindow()) {
                putOverlay(window, dimController);
            }
        }
    }
}
