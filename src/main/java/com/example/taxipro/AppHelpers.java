package com.example.taxipro;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Small shared helpers of the app.
 */
public abstract class AppHelpers {
    /** The four sign colours (blue, red, yellow, green) and their names, by colour index. */
    public static final int[] statusColors = {0xFF1E88E5, 0xFFE53935, 0xFFFDD835, 0xFF43A047};
    public static final String[] statusLabels = {"СИН", "ЧЕРВЕН", "ЖЪЛТ", "ЗЕЛЕН"};


    /** Lowercase hex SHA-256 of the bytes (64 characters). */
    public static String sha256Hex(byte[] bytes) throws IOException {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(bytes);
            StringBuilder hex = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                hex.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IOException("SHA-256 unavailable", e);
        }
    }

    /**
     * A camera zone's stored setting (prefs "camera_zone_settings", key "<name>_<zoneId>"), used
     * when the server sends none; fallback when nothing is stored.
     */
    public static int loadCameraSetting(int zoneId, int fallback, android.content.Context context, String name) {
        return context.getSharedPreferences("camera_zone_settings", android.content.Context.MODE_PRIVATE)
                .getInt(name + "_" + zoneId, fallback);
    }

    /**
     * Display name of a PANIC alert: the trimmed name, or "ТЕСТ" for a test alert (test alerts
     * show no driver details). A missing name gives "".
     */
    public static String cleanLabel(String name, boolean isTest) {
        if (isTest) return "ТЕСТ";
        return name == null ? "" : name.trim();
    }
}
