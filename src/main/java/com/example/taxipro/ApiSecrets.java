/*
 * Keeps app-wide static state for two jobs: a floating signal banner drawn over other apps through
 * the WindowManager, and the auth token held in memory and mirrored into encrypted shared
 * preferences. showOverlay fills the overlay fields, dismissOverlay resets them, and reportVote
 * and isShowingSignal read them, so reportVote relies on an earlier showOverlay having set
 * overlayContext. Token writes go to the volatile field first and then to the store from getPrefs,
 * which builds the encrypted file lazily from appContext. Without appContext both build attempts
 * fail and the token lives only in memory. The roads URL and sender checks are stateless helpers.
 */
package com.example.taxipro;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.WindowManager;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.ProviderException;
import java.util.Arrays;

import javax.crypto.KeyGenerator;

import org.json.JSONObject;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.EncryptedSharedPreferences.PrefKeyEncryptionScheme;
import androidx.security.crypto.EncryptedSharedPreferences.PrefValueEncryptionScheme;
import androidx.security.crypto.MasterKey;
import androidx.security.crypto.MasterKey.KeyScheme;

public abstract class ApiSecrets {
    /**
     * Read without a lock in hasToken and written under the class lock in saveToken and
     * clearToken. This field keeps the token even when the encrypted store could not be opened.
     */
    public static volatile String token;
    /**
     * createSecurePrefs and the reset in getPrefs dereference this, so it has to be assigned
     * before the first token save or clear for the token to be persisted.
     */
    public static Context appContext;
    /**
     * Cache for getPrefs. It is null until a build succeeds and is set back to null after a double
     * failure, so the next getPrefs call tries again.
     */
    public static EncryptedSharedPreferences securePrefs;

    public static WindowManager windowManager;
    public static Context overlayContext;
    public static SignalOverlayView overlayView;
    /**
     * Set to true only after BannerOverlays.show returns without throwing, and back to false only
     * in dismissOverlay.
     */
    public static boolean overlayShown = false;
    public static int currentSignalId;
    public static String currentSignalKey;
    /**
     * A value of -1 means no banner is attached. It is set just before attaching and reset when
     * attaching fails or the banner is dismissed.
     */
    public static int shownSignalId = -1;

    /**
     * Skips paused drivers and signal types that are neither hail nor regular. A different signal
     * replaces the current banner, while the same signal only refreshes the stored key. Otherwise
     * it sizes and places the banner, builds the view and attaches it.
     */
    public static void showOverlay(LocationService service, int signalId, String signalType, String signalKey) {
        if (DriverAccessGuard.isPaused(service)) return;
        if (!PartnerAccessManager.isHail(signalType) && !TaxiUtils.isRegularType(signalType)) return;
        // Showing a new id first removes the old banner. This clears overlayShown, so the code
        // below builds the replacement instead of returning early.
        if (overlayShown && shownSignalId != signalId) {
            dismissOverlay(service);
        }
        // The key is stored before the early return so that a repeat call for the banner already
        // on screen still updates the key that reportVote sends.
        currentSignalKey = signalKey;
        if (overlayShown) return;
        overlayContext = service.getApplicationContext();
        currentSignalId = signalId;
        windowManager = (WindowManager) service.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics overlayMetrics = SignalOverlayView.getScreenMetrics(service);
        // TYPE_APPLICATION_OVERLAY is required for windows over other apps from Android O (API 26)
        // onward, and TYPE_PHONE is used on older versions.
        int overlayLayoutType = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
        // The width comes from computeImageSize with a 24 dp margin and the height wraps the
        // content. NO_LIMITS lets the window extend past the screen edges.
        WindowManager.LayoutParams overlayLayoutParams = new WindowManager.LayoutParams(
                DriverJourneyUtils.computeImageSize(
                        overlayMetrics.widthPixels,
                        overlayMetrics.heightPixels,
                        Math.round(overlayMetrics.density * 24.0F)
                ),
                WindowManager.LayoutParams.WRAP_CONTENT,
                overlayLayoutType,
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                PixelFormat.TRANSLUCENT);
        overlayLayoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        DisplayMetrics overlayMetrics1 = SignalOverlayView.getScreenMetrics(service);
        int screenHeight = overlayMetrics1.heightPixels;
        int margin = Math.round(overlayMetrics1.density * 24.0F);
        // The expected banner height is computed from the same width, so the vertical offset below
        // can keep the whole banner above the bottom margin.
        int overlayBannerHeight = DimensionUtils.computeHeight(
                DriverJourneyUtils.computeImageSize(
                        overlayMetrics1.widthPixels,
                        screenHeight,
                        margin
                ),
                1360.0F,
                759.0F
        );
        int safeMargin = Math.max(0, margin);
        int topInset = Math.round(screenHeight * 0.15F);
        int maxOffset = screenHeight - safeMargin - overlayBannerHeight;
        // Aims for 15% of the screen height, capped so that the banner plus the margin still fits,
        // and never negative. Example: screen 2000 px, density 3 gives a 72 px margin, so topInset
        // is 300. With a 500 px banner, maxOffset is 1428 and y is 300. With a 1950 px banner,
        // maxOffset is -22 and y is clamped to 0.
        overlayLayoutParams.y = Math.max(0, Math.min(topInset, maxOffset));
        overlayView = new SignalOverlayView(overlayContext, signalType,
                new ActionRunnable2(3),
                new ActionRunnable2(4)
        );
        shownSignalId = currentSignalId;
        // If attaching fails, overlayShown stays false and the view and id are cleared, so the
        // next showOverlay call starts again from scratch.
        try {
            BannerOverlays.show(overlayContext, windowManager, overlayView, overlayLayoutParams);
            overlayShown = true;
            // The screen wake is requested only once the banner is actually attached.
            AppUtils.acquireScreenWake(overlayContext);
        } catch (Exception e) {
            overlayView = null;
            shownSignalId = -1;
        }
    }

    /**
     * Does nothing when no banner is shown, so the close broadcast is sent only for a real
     * dismissal.
     */
    public static void dismissOverlay(Context context) {
        if (!overlayShown) return;
        try {
            if (windowManager != null && overlayView != null) {
                BannerOverlays.hide(windowManager, overlayView);
            }
        } catch (Exception e) {
            // the overlay may already be detached
        }
        // These fields are reset even when hide threw, which keeps the state consistent with "no
        // banner" for the next showOverlay call.
        overlayView = null;
        shownSignalId = -1;
        windowManager = null;
        overlayShown = false;
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.example.taxipro.ACTION_NEAR_CLOSED"));
    }

    /**
     * Uses the id and key of the last shown signal. It tells listeners to hide the near and far
     * entries, runs SignalRunnable on the main thread, announces the vote locally and then sends
     * it to the server.
     */
    public static void reportVote(String signalType) {
        // Both values are read once into locals so that every broadcast and the server call refer
        // to the same signal, even if showOverlay changes the fields meanwhile.
        int signalId = currentSignalId;
        String signalKey = currentSignalKey;

        Intent hideSignal = new Intent("com.example.taxipro.ACTION_NEAR_HIDDEN");
        hideSignal.putExtra("signal_key", signalKey);
        LocalBroadcastManager.getInstance(overlayContext).sendBroadcast(hideSignal);

        Intent hideSignal2 = new Intent("com.example.taxipro.ACTION_FAR_HIDDEN");
        hideSignal2.putExtra("signal_key", signalKey);
        LocalBroadcastManager.getInstance(overlayContext).sendBroadcast(hideSignal2);

        // Posting to the main looper runs SignalRunnable on the UI thread whatever thread calls
        // reportVote.
        new Handler(Looper.getMainLooper()).post(new SignalRunnable(signalId));
        LocalBroadcastManager.getInstance(overlayContext).sendBroadcast(new Intent("com.example.taxipro.ACTION_SIGNAL_VOTED").putExtra("signal_id", signalId));
        ApiHelper.sendSignalVote(signalId, signalType, new TaggedLogger(signalId, signalType, signalKey));
    }

    /**
     * Returns the cached store, otherwise builds it. On failure it deletes the "auth_secure" file
     * and tries once more. It returns null when both attempts fail, so every caller must check for
     * null, as saveToken and clearToken do.
     */
    public static SharedPreferences getPrefs() {
        EncryptedSharedPreferences sharedPreferences = securePrefs;
        if (sharedPreferences != null) {
            return sharedPreferences;
        }
        try {
            securePrefs = createSecurePrefs();
        } catch (Exception e1) {
            Log.e("TokenStore", "Encrypted prefs failed, resetting", e1);
            try {
                // Deleting the file drops any stored token along with the keysets that could not
                // be read, so the retry starts from an empty store.
                appContext.deleteSharedPreferences("auth_secure");
                securePrefs = createSecurePrefs();
            } catch (Exception e2) {
                Log.e("TokenStore", "Encrypted prefs unavailable, token kept in memory only", e2);
                securePrefs = null;
            }
        }
        return securePrefs;
    }

    /**
     * Builds an AES-256/GCM key spec under the master key alias and checks it against the rules
     * below. It then creates the key in the Android keystore if the alias is absent and opens
     * "auth_secure" as EncryptedSharedPreferences wrapped by that key. Any failure is thrown to
     * getPrefs.
     */
    public static EncryptedSharedPreferences createSecurePrefs() throws IOException, GeneralSecurityException {
        // fails early when no application context has been set
        appContext.getApplicationContext();
        KeyScheme keyScheme = KeyScheme.AES256_GCM;
        switch (keyScheme) {
            case AES256_GCM: {
                KeyGenParameterSpec keyGenParameterSpec = new KeyGenParameterSpec.Builder(
                        "_androidx_security_master_key_",
                        KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                        .setBlockModes("GCM")
                        .setEncryptionPaddings("NoPadding")
                        .setKeySize(256)
                        .build();
                if (keyGenParameterSpec == null) {
                    throw new NullPointerException("KeyGenParameterSpec was null after build() check");
                }
                // the master key must be a plain AES-256/GCM encrypt+decrypt key
                if (keyGenParameterSpec.getKeySize() != 256) {
                    throw new IllegalArgumentException("invalid key size, want 256 bits got "
                            + keyGenParameterSpec.getKeySize() + " bits");
                }
                if (!Arrays.equals(keyGenParameterSpec.getBlockModes(), new String[]{"GCM"})) {
                    throw new IllegalArgumentException("invalid block mode, want GCM got "
                            + Arrays.toString(keyGenParameterSpec.getBlockModes()));
                }
                // The value 3 is PURPOSE_ENCRYPT (1) ORed with PURPOSE_DECRYPT (2), the pair
                // requested in the builder above.
                if (keyGenParameterSpec.getPurposes() != 3) {
                    throw new IllegalArgumentException("invalid purposes mode, want PURPOSE_ENCRYPT | PURPOSE_DECRYPT got "
                            + keyGenParameterSpec.getPurposes());
                }
                if (!Arrays.equals(keyGenParameterSpec.getEncryptionPaddings(), new String[]{"NoPadding"})) {
                    throw new IllegalArgumentException("invalid padding mode, want NoPadding got "
                            + Arrays.toString(keyGenParameterSpec.getEncryptionPaddings()));
                }
                // This spec never asks for user authentication, so this check passes here. It
                // rejects only specs that require authentication for every single use.
                if (keyGenParameterSpec.isUserAuthenticationRequired()
                        && keyGenParameterSpec.getUserAuthenticationValidityDurationSeconds() < 1) {
                    throw new IllegalArgumentException("per-operation authentication is not supported (UserAuthenticationValidityDurationSeconds must be >0)");
                }
                // generate the master key in the Android keystore if it does not exist yet
                synchronized (MasterKey.class) {
                    String alias = keyGenParameterSpec.getKeystoreAlias();
                    KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
                    // AndroidKeyStore must be loaded, with a null parameter, before containsAlias
                    // can be queried.
                    keyStore.load(null);
                    // The check and the generation run under one lock, so callers that lock the
                    // same class cannot both see the alias missing and create two keys.
                    if (!keyStore.containsAlias(alias)) {
                        try {
                            KeyGenerator keyGenerator = KeyGenerator.getInstance("AES", "AndroidKeyStore");
                            keyGenerator.init(keyGenParameterSpec);
                            keyGenerator.generateKey();
                        } catch (ProviderException e) {
                            // A keystore ProviderException is unchecked. Rewrapping it turns it
                            // into the GeneralSecurityException this method declares.
                            throw new GeneralSecurityException(e.getMessage(), e);
                        }
                    }
                }
                String keystoreAlias = keyGenParameterSpec.getKeystoreAlias();
                Context context = appContext;

                // The preference keyset and value keyset are kept in auth_secure next to the
                // entries, wrapped by the master key above: names are encrypted deterministically
                // with AES-SIV, values with AES-256-GCM.
                Context applicationContext = context.getApplicationContext();
                if (applicationContext == null) {
                    throw new IllegalArgumentException("need an Android context");
                }
                // The MasterKey is rebuilt from the same spec and alias, so it refers to the key
                // that was just ensured in the keystore.
                MasterKey masterKey = new MasterKey.Builder(applicationContext, keystoreAlias)
                        .setKeyGenParameterSpec(keyGenParameterSpec)
                        .build();
                // The library's create returns the SharedPreferences interface, so the result is
                // cast back to the concrete type cached in securePrefs.
                return (EncryptedSharedPreferences) EncryptedSharedPreferences.create(
                        applicationContext,
                        "auth_secure",
                        masterKey,
                        PrefKeyEncryptionScheme.AES256_SIV,
                        PrefValueEncryptionScheme.AES256_GCM
                );
            }
            default:
                throw new IllegalArgumentException("Unsupported scheme: " + keyScheme);
        }
    }

    /**
     * Only the exact, case-sensitive kinds "Maintenance" and "ClosedRoads" are accepted, and
     * anything else, including null, throws. Example: "ClosedRoads" gives BackendConfig.API
     * followed by "api_roads.php?kind=ClosedRoads".
     */
    public static String getRoadsUrl(String kind) throws IOException {
        if (!"Maintenance".equals(kind) && !"ClosedRoads".equals(kind)) {
            throw new IOException("invalid kind");
        }
        return BackendConfig.API + "api_roads.php?kind=" + kind;
    }

    /**
     * Synchronized with clearToken so that a save and a clear cannot interleave their memory and
     * storage writes. apply() writes to disk asynchronously.
     */
    public static synchronized void saveToken(String token, String expiresAt) {
        ApiSecrets.token = token;
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            prefs.edit()
                    .putString("token", token)
                    .putString("token_expires_at", expiresAt)
                    .apply();
        }
    }

    public static synchronized void clearToken() {
        token = null;
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            prefs.edit().remove("token").remove("token_expires_at").apply();
        }
    }

    /**
     * An empty string counts as no token. The volatile field is copied once so that the null check
     * and the isEmpty check see the same value.
     */
    public static boolean hasToken() {
        String current = token;
        return current != null && !current.isEmpty();
    }

    /**
     * An explicit sender_type wins and must equal "dabg" exactly. Without it, the id must start
     * with "local-" and the trimmed sender_name must equal DABG in any case. Example:
     * {"id":"local-7","sender_name":" dabg "} gives true, while {"sender_type":"DABG"} gives
     * false.
     */
    public static boolean isDabgSender(JSONObject center) {
        if (center.has("sender_type")) {
            return "dabg".equals(center.optString("sender_type"));
        }
        return center.optString("id").startsWith("local-")
                && "DABG".equalsIgnoreCase(center.optString("sender_name").trim());
    }

    /**
     * True only while a banner view exists and was created for this id.
     */
    public static boolean isShowingSignal(int signalId) {
        return overlayView != null && shownSignalId == signalId;
    }
}
