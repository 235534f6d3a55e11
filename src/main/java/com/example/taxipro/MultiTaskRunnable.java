/*
 * Runs one job chosen by kind and reads its inputs from four untyped fields whose meaning changes
 * with the kind, so callers must pass objects of the types each branch casts to. Kind 0 merges
 * local and server ads and posts the result to the main thread. Kind 1 screens a network response
 * and delivers it. Kind 2 reloads ad slots when the region still matches, and kind 3 validates and
 * saves two tariff amounts. Any other kind checks a four-character access code.
 */
package com.example.taxipro;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * Runs one of several jobs chosen by kind: loading ads, starting a request, reloading
 * ad slots, saving tariffs or checking the access password.
 */
public final class MultiTaskRunnable implements Runnable {
    public final int kind;
    public final Object primary;
    public final Object secondary;
    public final Object tertiary;
    public final Object callback;

    public MultiTaskRunnable(Object primary, Object secondary, Object tertiary, Object callback, int kind) {
        this.kind = kind;
        this.primary = primary;
        this.secondary = secondary;
        this.tertiary = tertiary;
        this.callback = callback;
    }

    @Override
    public void run() {
        switch (kind) {
        case 0:
            DriverServiceHelper al = (DriverServiceHelper) primary;
            ArrayList<AdCallback> items = new ArrayList<>();
            String countryCode = (String) secondary;
            String upperCityName = (String) tertiary;
            ActionListener resultCallback = (ActionListener) callback;
            // An unauthorised country and city ends the job without posting anything, so the
            // callback is never called.
            if (!al.isAuthorized(countryCode, upperCityName)) {
                break;
            }
            File folder = LocalAdStore.adsAccountDir(((android.content.Context) al.state).getExternalFilesDir(null), countryCode);
            int i = 1;
            // Slots 1 to 4 are tried one by one; a slot with neither image nor video is skipped,
            // and an IOException skips only that slot.
            while (i <= 4) {
                try {
                    RouteSessionHolder pair = LocalAdStore.loadLocalAd(folder, i);
                    File imageFile = (File) pair.primary;
                    File videoFile = (File) pair.secondary;
                    if (imageFile != null || videoFile != null) {
                        AdCallback ad = new AdCallback(i);
                        if (imageFile != null) ad.portraitImage = imageFile.getAbsolutePath();
                        if (videoFile != null) ad.landscapeImage = videoFile.getAbsolutePath();
                        items.add(ad);
                    }
                } catch (IOException e) {
                    android.util.Log.w("ADS", "Local image pair unavailable", e);
                }
                i = i + 1;
            }
            android.util.Log.d("ADS_DEBUG", "local ads=" + items.size());
            ArrayList<AdCallback> serverItems = new ArrayList<>();
            android.net.ConnectivityManager cm =
                    (android.net.ConnectivityManager) ((android.content.Context) al.state)
                            .getSystemService(android.content.Context.CONNECTIVITY_SERVICE);

            android.net.NetworkInfo ni = cm.getActiveNetworkInfo();
            // With no connected network the server list stays empty and only local ads are posted.
            if (ni != null && ni.isConnected()) {
                serverItems = al.fetchAds(countryCode, upperCityName);
                android.util.Log.d("ADS_DEBUG", "server ads=" + serverItems.size());
            }
            // Local ads take slots 1-4, server ads slots 5-10, ordered by slot number.
            java.util.TreeMap<Integer, AdCallback> byNo = new java.util.TreeMap<>();
            PartnerAccessManager.copyInRange(byNo, items, 1, 4);
            PartnerAccessManager.copyInRange(byNo, serverItems, 5, 10);
            ArrayList<AdCallback> result = new ArrayList<>(byNo.values());
            // The merged list, ordered by slot number through the TreeMap, is handed to the
            // callback on the main looper.
            new android.os.Handler(android.os.Looper.getMainLooper())
                    .post(new DeferredAction(al, countryCode, upperCityName, resultCallback, result, 0));
            break;
        case 1:
            RouteSessionHolder requestLens6 = (RouteSessionHolder) primary;
            com.android.volley.Request request = (com.android.volley.Request) secondary;
            // A protected request whose driver or token changed since it was queued is cancelled,
            // so its listener is not called with another account's reply.
            if (RoadSignalParser.isAllowedEndpoint(request.getUrl())) {
                AuthorizedRequest entry = (AuthorizedRequest) RequestQueueHolder.weakCache.get(request);
                // A protected request with no cache entry is cancelled just like one whose
                // authorisation no longer holds; the response is still handed to the delivery
                // below in every case.
                if (entry == null || !entry.isAuthorized()) {
                    request.cancel();
                }
            }
            ((com.android.volley.ResponseDelivery) requestLens6.secondary).postResponse(request,
                    (com.android.volley.Response) tertiary, (Runnable) callback);
            break;
        case 2:
            String reason = (String) secondary;
            boolean byUser = reason != null;
            AdSlotsAdapter adapter = (AdSlotsAdapter) primary;
            AdSlotsActivity act = adapter.activity;
            // The slots are refreshed only when reason is null and the activity still shows the
            // same city and state; otherwise the result is dropped.
            if (!byUser
                    && ((String) tertiary).equals(act.city)
                    && ((String) callback).equals(act.state)) {
                // reloadAds takes the state string first and the city second.
                adapter.reloadAds((String) callback, (String) tertiary);
            }
            break;
        case 3:
            SharedPreferences preferences = (SharedPreferences) callback;
            Activity activity2 = (TariffSettingsActivity) primary;

            EditText perKmInput = (EditText) secondary;
            EditText startInput = (EditText) tertiary;
            // When the pair fails, each amount is checked on its own so that only the offending
            // field gets an error. Per-km must be above 0 and at most MAX_FIRST_AMOUNT; the start
            // fee must be from 0 up to MAX_SECOND_AMOUNT. Example: a per-km value of "0" fails
            // signum > 0.
            if (!AmountValidator.isValidAmountPair(perKmInput.getText().toString(), startInput.getText().toString())) {
                BigDecimal perKm = AmountValidator.parseAmount(perKmInput.getText().toString());
                boolean perKmOk = perKm != null
                        && perKm.signum() > 0
                        && perKm.compareTo(AmountValidator.MAX_FIRST_AMOUNT) <= 0;
                BigDecimal start = AmountValidator.parseAmount(startInput.getText().toString());
                boolean startOk = start != null
                        && start.signum() >= 0
                        && start.compareTo(AmountValidator.MAX_SECOND_AMOUNT) <= 0;
                perKmInput.setError(perKmOk ? null : "\u0412\u044a\u0432\u0435\u0434\u0435\u0442\u0435 \u0446\u0435\u043d\u0430 \u043d\u0430\u0434 0 \u0438 \u0434\u043e 2 \u20ac/\u043a\u043c, \u0441 \u043d\u0430\u0439-\u043c\u043d\u043e\u0433\u043e 2 \u0437\u043d\u0430\u043a\u0430 \u0441\u043b\u0435\u0434 \u0437\u0430\u043f\u0435\u0442\u0430\u044f\u0442\u0430.");
                startInput.setError(startOk ? null : "\u0412\u044a\u0432\u0435\u0434\u0435\u0442\u0435 \u043f\u044a\u0440\u0432\u043e\u043d\u0430\u0447\u0430\u043b\u043d\u0430 \u0442\u0430\u043a\u0441\u0430 \u043e\u0442 0 \u0434\u043e 3 \u20ac, \u0441 \u043d\u0430\u0439-\u043c\u043d\u043e\u0433\u043e 2 \u0437\u043d\u0430\u043a\u0430 \u0441\u043b\u0435\u0434 \u0437\u0430\u043f\u0435\u0442\u0430\u044f\u0442\u0430.");
                // Focus goes to the per-km field when it failed, and otherwise to the start field,
                // including when both single checks pass.
                View firstInvalid = perKmOk ? startInput : perKmInput;
                firstInvalid.requestFocus();
                break;
            }
            try {
                // commit() writes synchronously and reports success, so a failed write can keep
                // the screen open with an error; toPlainString stores the amounts without exponent
                // notation.
                boolean saved = preferences.edit()
                        .putString("perKm", AmountValidator.parseAmount(perKmInput.getText().toString()).toPlainString())
                        .putString("initialFee", AmountValidator.parseAmount(startInput.getText().toString()).toPlainString())
                        .commit();
                if (!saved) {
                    perKmInput.setError("\u0422\u0430\u0440\u0438\u0444\u0438\u0442\u0435 \u043d\u0435 \u043c\u043e\u0436\u0430\u0445\u0430 \u0434\u0430 \u0441\u0435 \u0437\u0430\u043f\u0430\u0437\u044f\u0442. \u041e\u043f\u0438\u0442\u0430\u0439\u0442\u0435 \u043e\u0442\u043d\u043e\u0432\u043e.");
                    break;
                }
                activity2.setResult(Activity.RESULT_OK);
                activity2.finish();
            } catch (Exception e) {
                // Any exception while parsing or saving leaves the screen open with an error on
                // the per-km field.
                perKmInput.setError("\u0422\u0430\u0440\u0438\u0444\u0438\u0442\u0435 \u043d\u0435 \u043c\u043e\u0436\u0430\u0445\u0430 \u0434\u0430 \u0441\u0435 \u0437\u0430\u043f\u0430\u0437\u044f\u0442.");
            }
            break;
        default:
            EditText c = (EditText) primary;
            String p = c.getText().toString();
            // Input shorter or longer than four characters is ignored; a wrong four-character code
            // clears the field and shows an error.
            if (p.length() != 4) break;
            if (!"9959".equals(p)) {
                c.setText("");
                c.setError("\u0413\u0440\u0435\u0448\u043d\u0430 \u043f\u0430\u0440\u043e\u043b\u0430");
                break;
            }
            boolean saved = ((android.app.Activity) secondary)
                    .getSharedPreferences("local_taximeter_access", android.app.Activity.MODE_PRIVATE)
                    .edit().putBoolean("activated", true)
                    .commit();
            // If the activation flag cannot be written, the field is cleared and the dialog stays
            // open; otherwise the dialog is dismissed before the callback runs.
            if (!saved) {
                c.setText("");
                break;
            }
            ((android.app.Dialog) tertiary).dismiss();
            ((Runnable) callback).run();
            break;
        }
    }
}
