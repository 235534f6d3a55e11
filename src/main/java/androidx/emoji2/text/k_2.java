package androidx.emoji2.text;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.example.taxipro.BaseActivity;
import com.example.taxipro.DriverServiceHelper;
import com.example.taxipro.UpdateActivity;

import java.io.File;

/**
 * One Runnable serving several unrelated jobs of the app, picked by `kind`; `first`, `second` and
 * `third` must have the types that branch casts to.
 * 2 loads the driver's server ads in the background (menu), 4 / 5 / 6 save the start-on-boot,
 * language and floating-button pages of DeviceSettingsActivity, 3 delivers a protected Volley
 * request's error on the main thread, 13 releases the captcha service binding, 8 starts an activity with options past
 * BaseActivity's guard, 9 applies a saved local ad pair to AdSlotsActivity's list, 10 hands an
 * update check's result back to UpdateActivity on the main thread, 7 shows the keyboard for the
 * speed-limit field of the fixed-camera card while that card is still the one shown.
 */
public final class k_2 implements Runnable {
    public final int kind;
    public final Object first;
    public final Object second;
    public final Object third;

    public k_2(Object first, Object second, Object third, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 2: {
                // Runs on a worker thread: fetchAds blocks up to 8 s and returns nothing for another
                // driver or an old token.
                DriverServiceHelper helper = (DriverServiceHelper) first;
                int count = helper.fetchAds((String) second, (String) third).size();
                Log.d("ADS_DEBUG", "prefetched server ads=" + count);
                return;
            }
            case 3: {
                // Error delivery of the protected Volley queue (RouteSessionHolder kind 7), on the
                // main thread: a protected request whose driver or token changed since it was
                // queued is cancelled first, so its error listener is not called.
                com.android.volley.Request<?> request = (com.android.volley.Request<?>) second;
                if (com.example.taxipro.RoadSignalParser.isAllowedEndpoint(request.getUrl())) {
                    com.example.taxipro.AuthorizedRequest entry = (com.example.taxipro.AuthorizedRequest)
                            com.example.taxipro.RequestQueueHolder.weakCache.get(request);
                    if (entry == null || !entry.isAuthorized()) {
                        request.cancel();
                    }
                }
                ((com.android.volley.ResponseDelivery) ((com.example.taxipro.RouteSessionHolder) first).secondary)
                        .postError(request, (com.android.volley.VolleyError) third);
                return;
            }
            case 4: {
                // Device settings, start on boot: the ON / OFF choice is saved and the menu shown.
                com.example.taxipro.DeviceSettingsActivity activity = (com.example.taxipro.DeviceSettingsActivity) first;
                boolean enabled = ((com.example.taxipro.AutostartView) third).enabled;
                if (((android.content.SharedPreferences) second).edit().putBoolean("enabled", enabled).commit()) {
                    android.widget.Toast.makeText(activity, activity.pickLocalized("Запаметено", "Saved"),
                            android.widget.Toast.LENGTH_SHORT).show();
                }
                activity.showMainMenu();
                return;
            }
            case 5: {
                // Device settings, language: the code is saved and applied; the screen is rebuilt
                // in the new language.
                com.example.taxipro.DeviceSettingsActivity activity = (com.example.taxipro.DeviceSettingsActivity) first;
                com.example.taxipro.LanguageOptionView selector = (com.example.taxipro.LanguageOptionView) third;
                String code = com.example.taxipro.LanguageOptionView.languageCodes[selector.selectedIndex];
                ((android.content.SharedPreferences) second).edit().putString("language", code).commit();
                com.example.taxipro.LocaleHelper.applyLocale(activity.getApplicationContext());
                com.example.taxipro.LocaleHelper.applyLocale(activity);
                activity.showMainMenu();
                return;
            }
            case 6: {
                // Device settings, floating button: size, colour and the speed-sign flag are saved
                // and the running bubble is rebuilt.
                com.example.taxipro.DeviceSettingsActivity activity = (com.example.taxipro.DeviceSettingsActivity) first;
                com.example.taxipro.SignOptionsLayout picker = (com.example.taxipro.SignOptionsLayout) second;
                ((android.content.SharedPreferences) third).edit()
                        .putInt("size", picker.selectedSize)
                        .putInt("color", picker.selectedColor)
                        .putBoolean("speed_sign", picker.speedSignEnabled)
                        .commit();
                androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(activity)
                        .sendBroadcast(new Intent("com.example.taxipro.REFRESH_FLOATING"));
                activity.showMainMenu();
                return;
            }
            case 8:
                BaseActivity.launchWithOptions((BaseActivity) first, (Intent) second, (Bundle) third);
                return;
            case 9: {
                // Main thread: the end of saving a local ad pair (DeferredAction); a null message
                // means it was saved. The adapter may start the next save, its rows show the new
                // images, and the pending pair is committed (or kept for a retry).
                com.example.taxipro.AdSlotsAdapter adapter = (com.example.taxipro.AdSlotsAdapter) first;
                adapter.loaded = false;
                adapter.notifyDataSetChanged();
                com.example.taxipro.CallbackTask callback = (com.example.taxipro.CallbackTask) third;
                ((com.example.taxipro.ReloadAction) callback.host).onCommitFailed(
                        (com.example.taxipro.SignalLocator) callback.payload, callback.task, (String) second);
                return;
            }
            case 10: {
                UpdateActivity owner = (UpdateActivity) first;
                File apk = (File) second;
                String failure = (String) third;
                owner.checking = false;
                if (owner.isFinishing() || owner.isDestroyed()) {
                    return;
                }
                if (failure != null) {
                    // A rejected file is never offered for installing.
                    if (apk != null) {
                        apk.delete();
                    }
                    owner.downloadedApk = null;
                    owner.readyToInstall = false;
                    owner.showStatus(failure);
                    return;
                }
                owner.downloadedApk = apk;
                owner.readyToInstall = true;
                owner.progressBar.setVisibility(View.GONE);
                owner.showStatus("Актуализацията е проверена и е готова за инсталиране.");
                if (owner.autoInstall) {
                    owner.tryInstall();
                }
                return;
            }
            case 13: {
                // Releases the captcha service binding of CaptchaAuthenticator.getCaptchaToken,
                // once, and only if bindService was called.
                java.util.concurrent.atomic.AtomicBoolean started = (java.util.concurrent.atomic.AtomicBoolean) first;
                android.content.Context app = (android.content.Context) second;
                android.content.ServiceConnection connection = (android.content.ServiceConnection)
                        ((java.util.concurrent.atomic.AtomicReference) third).getAndSet(null);
                if (started.getAndSet(false) && connection != null) {
                    try {
                        app.unbindService(connection);
                    } catch (IllegalArgumentException alreadyUnbound) {
                        // the service was never bound or is already released
                    }
                }
                return;
            }
            case 7: {
                android.widget.EditText input = (android.widget.EditText) third;
                if (com.example.taxipro.PendingView.shownLayout == first && input.isAttachedToWindow()) {
                    ((android.view.inputmethod.InputMethodManager) ((android.content.Context) second)
                            .getSystemService(android.content.Context.INPUT_METHOD_SERVICE))
                            .showSoftInput(input, android.view.inputmethod.InputMethodManager.SHOW_IMPLICIT);
                }
                return;
            }
            default:
                throw new IllegalStateException("k_2 kind " + kind);
        }
    }
}
