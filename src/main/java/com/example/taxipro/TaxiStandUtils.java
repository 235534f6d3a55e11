/*
 * Helpers for the taxi stand screen. Role checks read the driver_prefs role. Profile snapshots
 * guard stand requests against profile changes. Geometry helpers lay out rows and hit-test arcs.
 * computeAngleRad and isPointInStandArea share one cycle whose length shrinks as
 * FlightUtils.toFraction(scale) grows.
 */
package com.example.taxipro;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.Arrays;
import java.util.Locale;

import org.json.JSONObject;

public abstract class TaxiStandUtils {
    public static com.android.volley.RequestQueue recaptchaClient;

    /**
     * The cycle is 12 minus six times the fraction; it rests at -8 degrees until its last 2.6
     * units, which swing along a half sine to -156 degrees and back. Example with fraction 0:
     * cycle 12, threshold 9.4, position 3.7 lands at 10.7, so sin(π/2) gives -156 degrees.
     */
    public static float computeAngleRad(float position, double scale) {
        float cyclePosition = (12.0f - FlightUtils.toFraction(scale) * 6.0f + position - 5.0f) % (12.0f - FlightUtils.toFraction(scale) * 6.0f);
        float threshold = 12.0f - FlightUtils.toFraction(scale) * 6.0f - 2.6f;
        return (float) Math.toRadians(cyclePosition < threshold ? -8.0d : (-8.0d) - (Math.sin(((cyclePosition - threshold) * Math.PI) / 2.6f) * 148.0d));
    }

    /**
     * The role is trimmed, upper-cased and has spaces turned into underscores, so "admin pro"
     * matches ADMIN_PRO; without an API token nobody is pro.
     */
    public static boolean isProUser(Context context) {
        if (ApiSecrets.hasToken()) {
            String string = context.getSharedPreferences("driver_prefs", 0).getString("role", "USER");
            if (Arrays.asList("PRO", "ADMIN", "ADMIN_PRO", "SUPER_ADMIN").contains((string == null ? "" : string.trim().toUpperCase(Locale.ROOT)).replace(' ', '_'))) {
                return true;
            }
        }
        return false;
    }

    public static boolean hasRouteAccess(Activity activity) {
        // Non-pro drivers also need a cached route for the route id passed in the activity intent.
        return isProUser(activity) || (hasStandAccess(activity) && RouteSessionHolder.loadRouteCache(activity, activity.getIntent().getStringExtra("api_road_route")) != null);
    }

    public static boolean hasStandAccess(Context context) {
        String string = context.getSharedPreferences("driver_prefs", 0).getString("role", "USER");
        // Plain USER passes this gate too; unknown roles and a missing token fail before the
        // feature check.
        if (!ApiSecrets.hasToken() || (!Arrays.asList("PRO", "ADMIN", "ADMIN_PRO", "SUPER_ADMIN").contains((string == null ? "" : string.trim().toUpperCase(Locale.ROOT)).replace(' ', '_')) && !"USER".equals((string == null ? "" : string.trim().toUpperCase(Locale.ROOT)).replace(' ', '_')))) {
            return false;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences("driver_prefs", 0);
        // TAXI drivers, the default, need price_list; every other driving role needs route_check.
        return CurrentActivityHolder.isFeatureAllowed(context, "TAXI".equals(sharedPreferences.getString("driving_role", "TAXI")) ? "price_list" : "route_check");
    }

    public static RequestScope createStandQuery(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("driver_prefs", 0);
        return new RequestScope(TaxiUtils2.getDriverId(context), ApiSecrets.token, sharedPreferences.getString("state", ""), sharedPreferences.getString("city", ""), DriverJourneyUtils.getDrivingRole(context), CurrentActivityHolder.isFeatureAllowed(context, "taxi_stands"));
    }

    public static boolean isPointInStandArea(float x, float y, float width, float height, float start, float end, double scale) {
        if (scale == 0.0d) {
            return false;
        }
        // The end position must be inside the swing phase, otherwise no arc is out and nothing can
        // be hit.
        if (!((12.0f - FlightUtils.toFraction(scale) * 6.0f + end - 5.0f) % (12.0f - FlightUtils.toFraction(scale) * 6.0f) >= 12.0f - FlightUtils.toFraction(scale) * 6.0f - 2.6f)) {
            return false;
        }
        float startAngle = computeAngleRad(start, scale);
        float endAngle = computeAngleRad(end, scale);
        float radius = Math.min(height * 0.86f, width * 1.8f);
        // Two pivots sit at 18% and 78% of the width just below the bottom; a hit needs distance
        // between 20% and 100% of the radius and an angle within the swept range plus 0.06 rad.
        for (int i = 0; i < 2; i++) {
            float dx = x - ((i == 0 ? 0.18f : 0.78f) * width);
            float dy = y - height * 1.04f;
            float distance = (float) Math.hypot(dx, dy);
            float angle = (float) Math.atan2(dy, dx);
            if (distance >= radius * 0.2f && distance <= radius && angle >= Math.min(startAngle, endAngle) - 0.06f && angle <= Math.max(startAngle, endAngle) + 0.06f) {
                return true;
            }
        }
        return false;
    }

    public static synchronized com.android.volley.RequestQueue getRecaptchaClient(Context context) {
        // Synchronized lazy init so concurrent callers share one queue built on the application
        // context.
        if (recaptchaClient == null) {
            recaptchaClient = RequestQueueHolder.getRequestQueue(context.getApplicationContext());
        }
        return recaptchaClient;
    }

    public static void layoutRows(int width, int height, boolean fixed, int[][] rows) {
        int span = computeSpan(width, height);
        rows[0][1] = span;
        rows[1][1] = span;
        if (fixed) {
            return;
        }
        // The last row is only read, as the limit; middle rows shift by span and their fourth
        // value is clamped to what remains, e.g. span 40, offset 100, value 300, limit 360 gives
        // 140 and 220.
        int limit = rows[rows.length - 1][1];
        for (int index = 2; index < rows.length - 1; index++) {
            int[] row = rows[index];
            int offset = row[1] + span;
            row[1] = offset;
            row[3] = Math.max(0, Math.min(row[3], limit - offset));
        }
    }

    public static void validateAndFetchStands(Context context, Object tag, JSONObject body, RequestScope clientInfoProvider, RequestCallback requestCallback) {
        Context applicationContext = context.getApplicationContext();
        // A missing or outdated scope stops the request before any network call.
        if (clientInfoProvider == null || !clientInfoProvider.matches(createStandQuery(applicationContext))) {
            requestCallback.onError("Профилът е променен. Обнови стоянките.");
            return;
        }
        if (body != null) {
            // optString gives an empty string for a missing field, so a body without the expected
            // region or city is rejected.
            if (!clientInfoProvider.region.equals(body.optString("expected_region"))) {
                requestCallback.onError("Невалиден обхват на избраните стоянки.");
                return;
            } else if (!clientInfoProvider.city.equals(body.optString("expected_city"))) {
                requestCallback.onError("Невалиден обхват на избраните стоянки.");
                return;
            }
        }
        Request<?> request = new StandFavoritesRequest(body == null ? 0 : 1, body, new ProfileResponseHandler(applicationContext, clientInfoProvider, requestCallback), new ProfileResponseHandler(applicationContext, clientInfoProvider, requestCallback), applicationContext, clientInfoProvider);
        request.setTag(tag);
        request.setShouldCache(false);
        // 15-second timeout with no retries.
        request.setRetryPolicy(new DefaultRetryPolicy(15000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        getRecaptchaClient(applicationContext).add(request);
    }

    public static float getMarkerSize(double zoom) {
        // Zoom below 10 gives 42, below 13 gives 45, otherwise 48.
        return (zoom < 10.0d ? 28 : zoom < 13.0d ? 30 : 32) * 1.5f;
    }

    public static int computeSpan(int width, int height) {
        return FlightAlerts.computeSlotPosition(width, height, 1)[1];
    }
}
