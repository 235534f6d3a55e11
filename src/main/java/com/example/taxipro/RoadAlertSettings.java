package com.example.taxipro;

import android.content.Context;

/**
 * Whether the "АПИ" road-event banners (road works, closed roads) are shown while driving; on
 * unless the driver has switched them off (prefs api_road_alerts.enabled).
 */
public abstract class RoadAlertSettings {
    public static boolean isEnabled(Context context) {
        return context.getSharedPreferences("api_road_alerts", Context.MODE_PRIVATE).getBoolean("enabled", true);
    }
}
