/*
 * Static helpers shared across the app: layout arithmetic for nine stacked segments, the driver id
 * kept in "driver_prefs", a PIN dialog gate for the taxi meter, setup and error text for flights
 * HTTP requests, a speed lookup by stations within range, size-capped stream reading, and
 * authorised Volley requests. The only mutable state is the lazily created static request queue,
 * which every sendAuthorizedRequest call shares.
 */
package com.example.taxipro;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.InputFilter;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.json.JSONObject;

public abstract class TaxiUtils2 {
    public static final int[] segmentWidths = {142, 68, 180, 105, 100, 225, 140, 165, 145};
    public static final float[] segmentHeights = {78f, 48f, 148f, 52f, 46f, 196f, 88f, 52f, 48f};
    /**
     * Widths are scaled by 1.15 for every segment except index 2; index 0 gives 142*1.15 = 163.3,
     * and index 2 stays 180.
     */
    public static float getSegmentSize(int index) {
        return segmentWidths[index] * (index == 2 ? 1f : 1.15f);
    }
    // Returns the scaled start and end of a segment; segment 3 only counts when includeOptional is set.
    public static int[] getSegmentBounds(int width, int height, int segment, boolean includeOptional) {
        if (segment < 0 || segment >= 9) {
            throw new IllegalArgumentException();
        }
        // The 50 is fixed padding on top of the segment sizes. Without segment 3 the total comes
        // to about 1362.75.
        float totalSize = 50f;
        for (int index = 0; index < 9; index++) {
            if (index != 3 || includeOptional) {
                totalSize = getSegmentSize(index) + totalSize;
            }
        }
        // The scale is chosen so that both a 945-wide layout and the total size fit, and it is
        // floored at 0. For width 945 and height 1362.75 it is 1, so segment 1 spans 183 to 262.
        float scale = Math.max(0f, Math.min(width / 945f, height / totalSize));
        float start = 20f;
        for (int index = 0; index < segment; index++) {
            if (index != 3 || includeOptional) {
                start = getSegmentSize(index) + start;
            }
        }
        // An excluded segment 3 gets size 0, so its start equals its end.
        float size = segment != 3 || includeOptional ? getSegmentSize(segment) : 0f;
        return new int[]{Math.round(start * scale), Math.round((size + start) * scale)};
    }
    public static com.android.volley.RequestQueue recaptchaClient;
    /**
     * Returns an empty string when no id is stored; sendAuthorizedRequest treats that as having no
     * session.
     */
    public static String getDriverId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("driver_prefs", Context.MODE_PRIVATE);
        return prefs.getString("id", "");
    }
    public static boolean isSessionValid(Context context, String driverId, String authKey) {
        return authKey.equals(ApiSecrets.token)
                && driverId.equals(getDriverId(context));
    }
    /**
     * Checks run in a fixed order. A finishing activity gets no callback at all. If the feature is
     * not allowed and the meter is disabled, onCancel runs. If the stored "activated" flag is set,
     * onSuccess runs at once. Otherwise a 4-digit PIN dialog is shown. This method never sets the
     * flag itself.
     */
    public static void requireActivation(Activity activity, java.lang.Runnable onSuccess, java.lang.Runnable onCancel) {
        if (activity.isFinishing()) return;
        if (!CurrentActivityHolder.isFeatureAllowed(activity, "taxi_meter") && !MeterStore.getInstance(activity).getState().enabled) {
            onCancel.run();
            return;
        }
        final SharedPreferences prefs = activity.getSharedPreferences("local_taximeter_access", Context.MODE_PRIVATE);
        if (prefs.getBoolean("activated", false)) {
            onSuccess.run();
            return;
        }

        final EditText input = new EditText(activity);
        input.setSingleLine(true);
        input.setHint("Парола · 4 цифри");
        input.setContentDescription("Парола за активиране на таксиметровия апарат · 4 цифри");
        input.setInputType(android.text.InputType.TYPE_CLASS_NUMBER | android.text.InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
        input.setImeOptions(EditorInfo.IME_ACTION_DONE);

        final StyledDialogBuilder builder = new StyledDialogBuilder(activity);
        builder.setTitle("АКТИВИРАНЕ НА АПАРАТА");
        builder.setView(input);
        // Both the back button and cancelling the dialog end up in onCancel.
        builder.setNegativeButton("НАЗАД", (backDialog, which) -> onCancel.run());
        builder.setOnCancelListener(new CancelDispatcher(1, onCancel));
        final androidx.appcompat.app.AlertDialog dialog = builder.create();

        // A single verifier runs on every text change and on the Done key, so a full PIN can be
        // accepted without pressing Done.
        MultiTaskRunnable verifyCandidate = new MultiTaskRunnable(input, activity, dialog, onSuccess, 4);
        input.addTextChangedListener(new eu.lanlenor.authtest.RunnableTextWatcher(verifyCandidate));
        input.setOnEditorActionListener(new EditorActionHandler(5, verifyCandidate));
        dialog.setOnShowListener(new ShowKeyboardListener(input, dialog));
        dialog.show();
    }
    /**
     * The exception is returned, not thrown. 401, 403 and 429 each get their own message, any
     * other code gets the generic one, and the code is always added at the end, e.g. "(HTTP 500)".
     */
    public static IOException httpError(int code) {
        String message;

        if (code == 401) {
            message = "Влезте отново в ExampleTaxi.";
        } else if (code == 403) {
            message = "Достъпът до полетите е изключен за този профил.";
        } else if (code == 429) {
            message = "Изчакайте преди следващата заявка.";
        } else {
            message = "Разписанието временно не е достъпно.";
        }

        return new IOException(message + " (HTTP " + code + ")");
    }
    public static String buildFlightsUrl(String airport) throws IOException {
        // Only BOJ, VAR and SOF are accepted; any other value, null included, is rejected before a
        // URL is built.
        if (!"BOJ".equals(airport)
                && !"VAR".equals(airport)
                && !"SOF".equals(airport)) {
            throw new IOException("Непознато летище.");
        }

        return BackendConfig.API + "flights.php?airport="
                + airport;
    }

    public static void configureRequest(HttpURLConnection connection,
                                        String airport,
                                        String token) throws IOException {
        String expectedUrl = buildFlightsUrl(airport);

        // The connection must point at exactly the URL built for this airport, or the bearer token
        // is never attached.
        if (!expectedUrl.equals(
                connection.getURL().toString())) {
            throw new IOException(
                    "Невалиден адрес на сървъра."
            );
        }

        // A CR or LF in the token is rejected so it cannot end the Authorization header line
        // early.
        if (token == null || token.isEmpty()
                || token.contains("\r")
                || token.contains("\n")) {
            throw new IOException("Влезте отново в ExampleTaxi.");
        }

        // Redirects are not followed, so the request and its token stay on the checked address;
        // timeouts are 15s to connect and 25s to read.
        connection.setInstanceFollowRedirects(false);
        connection.setUseCaches(false);
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(25000);

        connection.setRequestProperty(
                "Accept",
                "application/json"
        );

        connection.setRequestProperty(
                "Authorization", "Bearer " + token);
    }
    /**
     * Returns 0 for coordinates that are non-finite or out of range, or when no station's zone
     * contains the position. It returns the shared speed when every station in range agrees, and
     * -1 when two stations in range disagree. A matched speed of 0 cannot be told apart from no
     * match.
     */
    public static int findNearestStation(List<GeoPoint> stations, double currentLatitude, double currentLongitude) {
        if (!Double.isFinite(currentLatitude) || !Double.isFinite(currentLongitude)
                || currentLatitude < -90.0 || currentLatitude > 90.0
                || currentLongitude < -180.0 || currentLongitude > 180.0) return 0;
        int matchedSpeed = 0;
        for (GeoPoint station : stations) {
            if (!station.isValid()) continue;
            double latitude = Math.toRadians(station.latitude - currentLatitude);
            double longitude = Math.toRadians(station.longitude - currentLongitude);
            double first = Math.sin(latitude / 2);
            double second = Math.sin(longitude / 2);
            // Haversine formula: 12,742,000 m is twice the Earth's mean radius, and the term is
            // clamped to [0,1] so rounding cannot push asin outside its domain.
            double area = first * first + Math.cos(Math.toRadians(currentLatitude))
                    * Math.cos(Math.toRadians(station.latitude)) * second * second;
            double distance = 12_742_000.0 * Math.asin(Math.sqrt(Math.min(1.0, Math.max(0.0, area))));
            if (distance > station.zoneRadius) continue;
            int speed = station.speed;
            if (matchedSpeed != 0 && matchedSpeed != speed) return -1;
            matchedSpeed = speed;
        }
        return matchedSpeed;
    }
    /**
     * synchronized so that concurrent first calls create only one queue; the queue is bound to the
     * application context.
     */
    public static synchronized com.android.volley.RequestQueue getRecaptchaClient(Context context) {
        if (recaptchaClient == null) {
            recaptchaClient = RequestQueueHolder.getRequestQueue(context.getApplicationContext());
        }

        return recaptchaClient;
    }
    /**
     * A null stream yields an empty string. The total is checked before each write, so with
     * maxBytes 10000 a first read of 8192 passes and a second of 8192 throws. The stream is closed
     * in every case and the bytes are decoded as UTF-8.
     */
    public static String readLimitedString(InputStream stream, int maxBytes) throws IOException {
        if (stream == null) return "";

        try (stream;
             ByteArrayOutputStream bytes = new ByteArrayOutputStream()) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = stream.read(buffer)) != -1) {
                if (read > maxBytes - bytes.size()) {
                    throw new IOException("Отговорът е прекалено голям.");
                }
                bytes.write(buffer, 0, read);
            }
            return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    public static void sendAuthorizedRequest(Context context, Object tag, JSONObject body, ResponseCallback callback) {
        final Context targetContext = context.getApplicationContext();
        final String apiKey = ApiSecrets.token;
        final String driverId = TaxiUtils2.getDriverId(targetContext);
        // Without a token or a stored driver id, the callback fails with "session_required" and no
        // request is queued.
        if (apiKey == null || apiKey.isEmpty() || driverId.isEmpty()) {
            callback.onFailure("Нужен е вход в профила.", "session_required");
            return;
        }

        ApplicationResponseHandler successListener = new ApplicationResponseHandler(targetContext, driverId, apiKey, callback);
        ApplicationResponseHandler errorListener = new ApplicationResponseHandler(targetContext, driverId, apiKey, callback);
        // The method is 0 (GET) when there is no body and 1 (POST) otherwise.
        ApiRequest request = new ApiRequest(
                body == null ? 0 : 1,
                body,
                successListener,
                errorListener,
                targetContext,
                driverId,
                apiKey
        );
        request.setShouldCache(false);
        request.setTag(tag);
        // 15s timeout and zero retries, so a slow request fails once and is not sent again; the
        // tag lets callers cancel it by tag.
        request.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(15000, 0, com.android.volley.DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        TaxiUtils2.getRecaptchaClient(targetContext).add(request);
    }
}
