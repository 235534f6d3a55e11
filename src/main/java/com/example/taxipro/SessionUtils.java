/*
 * Static helpers around the driver's session and profile. findMatchingAddress resolves a home
 * place from the stored profile and the registration draft, and builds a synthetic place when no
 * single address matches. startSession lazily creates the shared scheduler and refreshes it.
 * logout stops location tracking, clears credentials locally, tells the server in the background
 * and restarts the app at MainActivity. isOutdated and isDigitsOnly are standalone checks.
 */
package com.example.taxipro;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CancellationException;

import org.json.JSONArray;
import org.json.JSONException;

import eu.lanlenor.authtest.ReminderManager;

public abstract class SessionUtils {

    /**
     * Created once by startSession under the class lock and reused by every later call.
     */
    public static FlightAlarmScheduler sessionManager;

    /**
     * 1,800,000, 7,200,000 and 14,400,000 ms: 30 minutes, 2 hours and 4 hours.
     */
    public static final long[] REMINDER_INTERVALS_MS = {
            30 * 60 * 1000L,
            2 * 60 * 60 * 1000L,
            4 * 60 * 60 * 1000L
    };

    /**
     * 6 hours is 21,600,000 ms.
     */
    private static final long CACHE_TTL_MS = 6 * 60 * 60 * 1000L;

    public static PlaceInfo findMatchingAddress(Context context,
                                                List<PlaceInfo> addresses) {
        SharedPreferences prefs = context.getSharedPreferences(
                "driver_prefs",
                Context.MODE_PRIVATE
        );

        SharedPreferences draftPrefs = context.getSharedPreferences(
                "registration_draft",
                Context.MODE_PRIVATE
        );

        String phone = prefs.getString("phone", "");

        String municipality = prefs.getString("city", "");
        String region = "";

        String currentDriverId = TaxiUtils2.getDriverId(context);
        String profileOwnerId = prefs.getString("profile_owner", "");

        // Подобрения адреса не трябва да използват стойности от различен потребителски профил.
        if (!currentDriverId.isEmpty()
                && currentDriverId.equals(profileOwnerId)) {

            // The stored region is used only when the stored profile belongs to the current
            // driver; otherwise it stays "".
            region = prefs.getString("state", "");
        }

        // The draft fills gaps only when the stored phone is non-empty and equal to the draft's
        // phone.
        if (!phone.isEmpty()
                && phone.equals(
                draftPrefs.getString("phone", "")
        )) {

            if (FormUtils.normalizeRegion(municipality).isEmpty()) {

                municipality = draftPrefs.getString(
                        "municipality",
                        ""
                );
            }

            // The draft region is taken only when the stored region is empty and the municipality
            // equals the draft's, so the region and municipality come from the same draft.
            if (FormUtils.normalizeCity(region).isEmpty()
                    && FormUtils.normalizeRegion(municipality).equals(
                    FormUtils.normalizeRegion(
                            draftPrefs.getString(
                                    "municipality",
                                    ""
                            )
                    )
            )) {

                region = draftPrefs.getString(
                        "region",
                        ""
                );
            }
        }

        // Without a phone, the municipality is blanked, every address is then skipped and the
        // fallback place is returned.
        String selectedMunicipality =
                phone.isEmpty() ? "" : municipality;

        Iterator<PlaceInfo> iterator = addresses.iterator();
        PlaceInfo match = null;
        PlaceInfo candidate = null;

        while (true) {

            if (!iterator.hasNext()) {
                // match is set only when the list runs out. The ambiguity break below leaves it
                // null, so two matches also lead to the fallback.
                match = candidate;
                break;
            }

            PlaceInfo address = iterator.next();

            // Checked once per element, so a cancelled worker stops with an unchecked
            // CancellationException; an empty list never checks.
            if (Thread.currentThread().isInterrupted()) {
                throw new CancellationException();
            }

            String addressName = address.name;
            String municipalityKey = FormUtils.normalizeRegion(selectedMunicipality);
            String expectedProvince = FormUtils.normalizeCity(region);

            if (municipalityKey.isEmpty()) {

                continue;
            }

            // Only addresses typed "град" or "село" are considered.
            if (!"град".equals(address.placeType)
                    && !"село".equals(address.placeType)) {

                continue;
            }

            // Столична община съответства на населеното място София.
            String expectedName = "столична".equals(municipalityKey)
                    ? "софия"
                    : municipalityKey;

            // The municipality must equal the address region, the expected name must equal the
            // address name, and the province is compared only when a region is known.
            if (!municipalityKey.equals(
                    FormUtils.normalizeRegion(
                            address.region
                    )
            )
                    || !expectedName.equals(
                    FormUtils.normalizeRegion(addressName)
            )
                    || (!expectedProvince.isEmpty()
                    && !expectedProvince.equals(
                    FormUtils.normalizeCity(
                            address.province
                    )
            ))) {

                continue;
            }

            // При повече от едно съвпадение резултатът е нееднозначен.
            if (candidate != null) {
                break;
            }

            candidate = address;
        }

        if (match != null) {
            return match;
        }

        try {

            // Fallback entries, in order: "taxipro-home", the municipality or a not-set
            // placeholder when it normalizes to empty, the raw municipality, the raw region, and a
            // label "Община " + normalized municipality, with ", област " + normalized region only
            // when that region is non-empty, ending with ", България".
            return new PlaceInfo(new JSONArray()
                    .put("taxipro-home")
                    .put(FormUtils.normalizeRegion(selectedMunicipality).isEmpty()
                            ? "Общината не е зададена"
                            : selectedMunicipality)
                    .put(selectedMunicipality)
                    .put(region)
                    .put("Община " + FormUtils.normalizeRegion(selectedMunicipality)
                            + (FormUtils.normalizeCity(FormUtils.normalizeCity(region)).isEmpty()
                                    ? ""
                                    : ", област " + FormUtils.normalizeCity(region))
                            + ", България"));

        } catch (JSONException e) {

            // Rethrown unchecked, so callers need not handle JSONException.
            throw new IllegalStateException(e);
        }
    }

    public static boolean isOutdated(long ageMs) {

        // A negative age, such as one left by a clock moved backwards, counts as outdated, and so
        // does an age of exactly 21,600,000 ms; 21,599,999 does not.
        return ageMs < 0
                || ageMs >= CACHE_TTL_MS;
    }

    public static synchronized void startSession(Context context) {
        // The first call uses the application context, marks the scheduler as scheduled and, only
        // when flights are saved, syncs them as one "ALL" route before refreshing. Later calls
        // only refresh.
        if (sessionManager == null) {
            sessionManager = new FlightAlarmScheduler(context.getApplicationContext());
            sessionManager.scheduled = true;
            Context localContext = sessionManager.context;
            ArrayList<String> favs = FlightAlerts.getAlertFlights(localContext);
            if (!favs.isEmpty()) {
                FlightAlerts.syncFavorites(localContext,
                        new RouteInfo("ALL", favs, System.currentTimeMillis()), false);
            }
            sessionManager.refresh();
        } else {
            sessionManager.refresh();
        }
    }

    public static void logout(Activity activity) {
        BatteryMonitor.restoreBrightness();

        // Location tracking stops before any credentials are cleared.
        activity.stopService(
                new Intent(
                        activity,
                        LocationService.class
                )
        );

        // The token is read before ApiSecrets.clearToken() so the server logout can still send it.
        String token = ApiSecrets.token;

        // Account data is cleared with the token still in hand; ApiSecrets is cleared only
        // afterwards.
        ReminderManager.clearAccountData(
                activity.getApplicationContext(),
                token
        );

        ApiSecrets.clearToken();

        // The server logout is sent only when a token existed. It is an asynchronous POST with an
        // empty form body and a Bearer header, and the local logout goes on whether it succeeds or
        // not.
        if (token != null) {
            okhttp3.Request.Builder builder = new okhttp3.Request.Builder();
            builder.url(BackendConfig.API + "logout.php");
            builder.addHeader(
                    "Authorization",
                    "Bearer " + token
            );
            okhttp3.MediaType contentType =
                    okhttp3.MediaType.parse("application/x-www-form-urlencoded");
            builder.method("POST", okhttp3.RequestBody.create(new byte[0], contentType));
            SharedConfig.sharedConfig.newCall(builder.build())
                    .enqueue(new app.auth.AuthSession(7));
        }

        // commit() writes synchronously, so the logged-out flag and the removed profile keys are
        // stored before MainActivity starts.
        activity.getSharedPreferences(
                "driver_prefs",
                Context.MODE_PRIVATE
        )
                .edit()
                .putBoolean(
                        "isLoggedIn",
                        false
                )
                .remove("id")
                .remove("f_name")
                .remove("l_name")
                .commit();

        Intent intent = new Intent(
                activity,
                MainActivity.class
        );

        // NEW_TASK with CLEAR_TASK starts MainActivity on an emptied task, and finishAffinity then
        // closes the remaining activities of this affinity.
        intent.addFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK
        );

        activity.startActivity(intent);

        activity.finishAffinity();
    }


    public static boolean isDigitsOnly(String value) {
        // True only for a non-null, non-blank string with no NUL character, at most 64 UTF-8 bytes
        // and nothing but ASCII digits. Since each digit is one byte, this allows 1 to 64 digits:
        // "0123" passes, while " 12" and "12a" fail.
        return value != null
                && !value.trim().isEmpty()
                && value.indexOf(0) < 0
                && value.getBytes(StandardCharsets.UTF_8).length <= 64
                && value.matches("[0-9]+");
    }
}
