/*
 * Static helpers for cleaning text, sizing and styling buttons, and uploading a pending friend
 * nickname. syncNickname is the locked entry point that runs syncPendingNickname under SYNC_LOCK.
 * That method reads the draft from "friend_nickname_draft", checks it against the current driver
 * and token, and sends set_nickname at most once per driver:token pair. A token object stored in
 * cachedNicknameOwner marks the send in progress.
 */
package com.example.taxipro;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.widget.ImageButton;

import java.util.Locale;

import net.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class KeyUtils {

    public static final Object SYNC_LOCK = new Object();
    public static String lastSyncKey;
    public static Object cachedNicknameOwner;

    /**
     * Joins cleaned values with " / " and drops empty sides: ("Sofia", " - ") gives "Sofia", and
     * (null, null) gives "".
     */
    public static String joinNonEmpty(String left, String right) {
        String a = cleanValue(left);
        String b = cleanValue(right);
        if (a.isEmpty()) return b;
        if (b.isEmpty()) return a;
        return a + " / " + b;
    }

    /**
     * Trims the value and maps placeholders to "": blanks, "-", "null" and "undefined"
     * (case-insensitively), and the country name in either spelling.
     */
    public static String cleanValue(String value) {
        if (value == null) return "";
        String trimmed = value.trim();
        if (trimmed.isEmpty()
                || trimmed.equals("-")
                || trimmed.equalsIgnoreCase("null")
                || trimmed.equalsIgnoreCase("undefined")
                || trimmed.equalsIgnoreCase("България")
                || trimmed.equalsIgnoreCase("Bulgaria")) return "";
        return trimmed;
    }

    /**
     * Removes all whitespace and uppercases with Locale.ROOT, so the result doesn't depend on the
     * device locale; " ab 12 " gives "AB12".
     */
    public static String normalizeKey(String value) {
        if (value == null) return "";
        return value.replaceAll("\\s+", "").toUpperCase(Locale.ROOT);
    }

    public static void syncPendingNickname(Context context) {
        Context app = context.getApplicationContext();
        SharedPreferences prefs = app.getSharedPreferences("friend_nickname_draft", Context.MODE_PRIVATE);
        String ownerId = prefs.getString("owner_id", "");
        String nickname = prefs.getString("nickname", "");
        if (!prefs.getBoolean("pending", false)) return;

        // An owner id outside 1 to 99999999 (no leading zero, at most eight digits) is discarded
        // by clearing the whole draft.
        if (!ownerId.matches("[1-9][0-9]{0,7}")) {
            prefs.edit().clear().commit();
            return;
        }

        String deviceKey = ApiSecrets.token;
        String actualOwner = TaxiUtils2.getDriverId(app);
        // A draft for another driver, or a missing token, stays pending for a later call.
        if (!ownerId.equals(actualOwner) || deviceKey == null || deviceKey.isEmpty()) return;

        String syncKey = actualOwner + ":" + deviceKey;
        // If this driver:token pair was already sent and its marker is still set, nothing is sent
        // again; a cleared marker allows a retry.
        if (cachedNicknameOwner != null && syncKey.equals(lastSyncKey)) return;
        // A fresh object identifies this send, so the failure path clears the marker only if it is
        // still this send's own.
        Object token = new Object();
        cachedNicknameOwner = token;
        lastSyncKey = syncKey;

        JSONObject body = new JSONObject();
        try {
            body.put("action", "set_nickname");
            body.put("nickname", nickname);
        } catch (JSONException ex) {
            cachedNicknameOwner = null;
            return;
        }
        try {
            TaxiUtils2.sendAuthorizedRequest(app, token, body, new HttpRequest(token, ownerId, prefs, app, deviceKey, nickname));
        } catch (RuntimeException ex) {
            if (cachedNicknameOwner == token) {
                cachedNicknameOwner = null;
            }
        }
    }

    /**
     * The size is the smaller of a width share and a height share, with the shares swapped by
     * orientation. Portrait 1080x1920 gives min(540, 480) = 480; landscape 1920x1080 gives
     * min(480, 540) = 480.
     */
    public static int computeSize(int maxWidth, int maxHeight, boolean landscape) {
        int sideLimit = maxWidth / (landscape ? 4 : 2);
        int heightLimit = maxHeight / (landscape ? 2 : 4);
        return Math.min(sideLimit, heightLimit);
    }

    public static void styleCircleButton(ImageButton button, int size) {
        Object oldTag = button.getTag();
        // The size is kept in the view tag, so restyling with the same size returns early.
        if (oldTag instanceof Integer && ((int) oldTag) == size) return;
        button.setTag(size);

        // Dimensions scale from a 300-pixel reference: size 150 gives scale 0.5, stroke 4, corner
        // radius 17 and inset 4.
        float scale = size / 300.0F;
        GradientDrawable circle = new GradientDrawable();
        circle.setColor(Color.BLACK);
        float outerStroke = 8.0F * scale;
        circle.setCornerRadius(34.0F * scale);
        // The stroke is at least 1 pixel, so very small sizes still show a border.
        circle.setStroke(Math.max(1, Math.round(outerStroke)), 0xFF5C5958);

        int inset = Math.round(outerStroke);
        InsetDrawable background = new InsetDrawable(circle, inset);
        button.setBackground(background);
        button.setPadding(0, 0, 0, 0);
    }

    public static synchronized void syncNickname(Context context) {
        synchronized (SYNC_LOCK) {
            syncPendingNickname(context);
        }
    }

}
