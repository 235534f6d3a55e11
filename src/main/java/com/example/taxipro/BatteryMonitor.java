/*
 * Dims activity windows in steps and restores them. Each activity's own brightness is recorded the
 * first time it is seen, in a map with weak keys, and levelIndex chooses between that saved value
 * and fixed dim levels. Activities that implement ConnectivityCallback are told whether dimming is
 * on.
 */
package com.example.taxipro;

import android.app.Activity;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.Map;
import java.util.WeakHashMap;

public abstract class BatteryMonitor {
    // index 0 keeps the brightness each window had before
    public static final float[] BRIGHTNESS_LEVELS = {
            WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE, 0.15f, 0.05f
    };
    /**
     * Valid values are 0 to 2, the indexes of BRIGHTNESS_LEVELS. Zero means not dimmed.
     */
    public static int levelIndex;
    /**
     * Weak keys let finished activities be garbage-collected without being removed from the map by
     * hand.
     */
    public static final WeakHashMap<Activity, Float> savedBrightness = new WeakHashMap<>();

    public static void applyBrightness(Activity activity) {
        if (activity.getWindow() != null) {
            // The value is captured only on first sight, so later calls never record an already
            // dimmed brightness as the original.
            if (!savedBrightness.containsKey(activity)) {
                WindowManager.LayoutParams attrs = activity.getWindow().getAttributes();
                savedBrightness.put(activity, attrs.screenBrightness);
            }
            float brightness = levelIndex == 0
                    ? savedBrightness.get(activity)
                    : BRIGHTNESS_LEVELS[levelIndex];
            setWindowBrightness(activity, brightness);

            if (activity instanceof ConnectivityCallback)
                ((ConnectivityCallback)activity).onStateChanged(levelIndex!=0);
        }
    }

    public static int getBrightnessPercent() {
        // Example: index 1 gives round(0.15 × 100) = 15, index 2 gives 5, and index 0 reports 100.
        return levelIndex == 0 ? 100 : Math.round(BRIGHTNESS_LEVELS[levelIndex] * 100f);
    }

    public static void restoreBrightness() {
        levelIndex = 0;
        // Iterates over a snapshot of the entries because the weak map can drop collected entries
        // while being accessed. The saved values are kept afterwards, so a later dim still has the
        // originals.
        for (Map.Entry<Activity, Float> entry : new ArrayList<>(savedBrightness.entrySet())) {
            Activity activity = entry.getKey();
            if (activity == null) continue;
            setWindowBrightness(activity, entry.getValue());
            if (activity instanceof ConnectivityCallback)
                ((ConnectivityCallback) activity).onStateChanged(levelIndex!=0);
        }
    }

    public static void setWindowBrightness(Activity activity, float brightness) {
        if (activity.getWindow() == null) return;
        WindowManager.LayoutParams attrs = activity.getWindow().getAttributes();
        attrs.screenBrightness = brightness;
        activity.getWindow().setAttributes(attrs);
    }
}
