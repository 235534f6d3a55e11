/*
 * Keeps one shared location tracker tied to a single driver id and token. Each entry point
 * computes the session key first and wipes the tracker when the key differs from the last one
 * seen. An empty key counts as no session. computeKey caches its last result, so repeated calls
 * with the same driver id and token skip the hash.
 */
package com.example.taxipro;

import android.content.Context;
import android.location.Location;
import android.os.SystemClock;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Location state bound to the current session. The session key joins the driver id with a
 * SHA-256 hash of the auth token; the state is reset whenever that key changes.
 */
public abstract class SessionGate {
    /**
     * The window after the tracker's start time during which isRecentFix still answers true.
     */
    private static final long FIX_SILENCE_AFTER_DISABLE_MS = 30_000L;
    public static final SignalRouteTracker state = new SignalRouteTracker();
    public static String currentKey = "", lastAccountId = "", lastSalt = "", cachedKey = "";

    public static boolean ensureSession(Context c) {
        final String key = computeKey(c);
        // A changed key, including the first call, discards all tracked signals and counters, so
        // data from a previous driver or token is not reused.
        if (!key.equals(currentKey)) {
            state.signals.clear();
            state.passedSeq.clear();
            state.loaded = false;
            state.active = false;
            state.sequence = 0L;
            state.startTime = 0L;
            currentKey = key;
        }
        return !key.isEmpty();
    }

    public static synchronized void clearSession(Context c) {
        // Clears only when the current credentials still match the stored key; after a credential
        // change the next ensureSession resets the state anyway.
        if (computeKey(c).equals(currentKey)) {
            state.signals.clear();
            state.passedSeq.clear();
            state.loaded = false;
            state.active = false;
            state.sequence = 0L;
            state.startTime = 0L;
            currentKey = "";
        }
    }

    public static synchronized boolean isRecentFix(Context c) {
        if (!ensureSession(c)) return false;
        final long now = SystemClock.elapsedRealtime();
        // Example: startTime 100000 and now 125000 give 25000, within 30000, so the answer is
        // true; now 131000 gives false. A now earlier than startTime also gives false.
        return state.active
                && now >= state.startTime
                && now - state.startTime <= FIX_SILENCE_AFTER_DISABLE_MS;
    }

    public static synchronized void onLocation(Context c, Location location) {
        if (ensureSession(c)) {
            // Accuracy is NaN when the fix has none. The fix time is its elapsed-realtime
            // nanoseconds converted to milliseconds.
            state.recordPosition(location.getLatitude(), location.getLongitude(),
                    location.hasAccuracy() ? location.getAccuracy() : Float.NaN,
                    location.getElapsedRealtimeNanos() / 1_000_000L,
                    SystemClock.elapsedRealtime());
        }
    }

    @androidx.annotation.NonNull
    public static synchronized String computeKey(@androidx.annotation.NonNull Context context) {
        final String account = TaxiUtils2.getDriverId(context);
        final String salt = ApiSecrets.token;
        // An empty key marks a missing driver id or token, and callers treat it as no session.
        if (account.isEmpty() || salt == null || salt.isEmpty()) return "";
        if (account.equals(lastAccountId) && salt.equals(lastSalt)) return cachedKey;
        try {
            final byte[] digest = MessageDigest.getInstance("SHA-256").digest(salt.getBytes(StandardCharsets.UTF_8));
            final StringBuilder key = new StringBuilder(account).append(':');
            final char[] hex = "0123456789abcdef".toCharArray();
            for (byte b : digest) {
                // Each byte becomes two lowercase hex digits, high nibble first, so the 32-byte
                // digest gives 64 characters after the colon.
                key.append(hex[(b & 0xff) >>> 4]).append(hex[b & 0xf]);
            }
            lastAccountId = account;
            lastSalt = salt;
            cachedKey = key.toString();
            return cachedKey;
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

}
