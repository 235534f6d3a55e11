/*
 * While requesting is set, keeps GPS and network location updates registered and posts refreshTask
 * on a handler. Finished downloads come back through onFetchFinished, which picks the forecast
 * entry closest to now and pushes its symbol, hourly rain rate, temperature and wind to the views,
 * and saves the symbol and rain rate in "weather_scene" prefs. startUpdates and stopUpdates pair
 * on requesting, and every failure path goes through showError.
 */
package com.example.taxipro;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class WeatherFetcher {
    public final WelcomeActivity welcomeActivity;
    public final WeatherView2 messageView;
    public final WeatherView callback;

    /**
     * Built with the no-argument Handler, which uses the looper of the constructing thread, so
     * refreshTask runs on that thread.
     */
    public final Handler handler = new Handler();
    public final TaskRunnable3 refreshTask;
    public final NoOpLocationListener locationListener = new NoOpLocationListener();

    /**
     * Set by startUpdates and cleared by stopUpdates, so updates are registered at most once per
     * start.
     */
    public boolean requesting;
    /** A forecast download is in flight. */
    public boolean active;
    public long lastFixTime;
    /** Wall-clock time before which no new download starts (set after a failure). */
    public long nextFetchTime;

    public WeatherFetcher(WelcomeActivity activity, WeatherView2 textView, WeatherView weatherView) {
        refreshTask = new TaskRunnable3(26, this);
        welcomeActivity = activity;
        messageView = textView;
        callback = weatherView;
    }

    /**
     * Picks the most recent fix across enabled providers by elapsed-realtime timestamp, skips
     * providers that refuse permission, and returns null when none has a fix.
     */
    public Location getLastKnownLocation() {
        try {
            LocationManager locationManager =
                    (LocationManager) welcomeActivity.getSystemService(Context.LOCATION_SERVICE);

            Location newest = null;

            for (String provider : locationManager.getProviders(true)) {
                try {
                    Location location = locationManager.getLastKnownLocation(provider);

                    if (location == null) {
                        continue;
                    }

                    if (newest == null ||
                            location.getElapsedRealtimeNanos()
                                    > newest.getElapsedRealtimeNanos()) {
                        newest = location;
                    }
                } catch (SecurityException ignored) {
                }
            }

            return newest;
        } catch (SecurityException ignored) {
            return null;
        }
    }

    public void stopUpdates() {
        requesting = false;
        // Removing refreshTask drops any pending refresh posts as well as the location updates.
        handler.removeCallbacks(refreshTask);

        try {
            LocationManager locationManager =
                    (LocationManager) welcomeActivity.getSystemService(Context.LOCATION_SERVICE);

            locationManager.removeUpdates(locationListener);
        } catch (SecurityException ignored) {
        }
    }

    public void startUpdates() {
        if (requesting) {
            return;
        }

        requesting = true;

        try {
            LocationManager locationManager =
                    (LocationManager) welcomeActivity.getSystemService(Context.LOCATION_SERVICE);

            for (String provider : new String[]{
                    LocationManager.GPS_PROVIDER,
                    LocationManager.NETWORK_PROVIDER
            }) {
                try {
                    if (locationManager.isProviderEnabled(provider)) {
                        // Updates arrive at most every 30s and only after 100m of movement;
                        // disabled providers are not registered.
                        locationManager.requestLocationUpdates(
                                provider,
                                30_000L,
                                100f,
                                locationListener
                        );
                    }
                } catch (SecurityException ignored) {
                }
            }
        } catch (SecurityException ignored) {
        }

        // The first refresh is posted right away instead of waiting for a location update.
        handler.post(refreshTask);
    }

    /**
     * The outcome of a WeatherFetchTask, on the main thread: a fresh body, else the cached one it
     * started with, else the error text.
     */
    public void onFetchFinished(String body, String city, boolean success) {
        active = false;
        // A non-empty body is applied even when success is false, which is how a cached body is
        // shown. A successful fetch with an empty body changes nothing.
        if (body != null && !body.isEmpty()) {
            applyForecast(body, city);
        } else if (!success) {
            showError("Времето не е достъпно");
        }
    }

    public void applyForecast(String body, String city) {
        try {
            JSONObject properties =
                    new JSONObject(body).getJSONObject("properties");

            JSONArray temporal =
                    properties.getJSONArray("timeseries");

            // The first entry is the fallback; an empty timeseries throws here and ends in the
            // generic error.
            JSONObject selected = temporal.getJSONObject(0);
            long bestDistance = Long.MAX_VALUE;

            SimpleDateFormat format =
                    new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ROOT);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));

            for (int i = 0; i < temporal.length(); i++) {
                JSONObject item = temporal.getJSONObject(i);
                // Entry times are parsed as UTC, and distance is the absolute gap from now in ms.
                long distance =
                        Math.abs(format.parse(item.getString("time")).getTime() - System.currentTimeMillis());

                if (distance < bestDistance) {
                    selected = item;
                    bestDistance = distance;
                }
            }

            // The closest entry must be within 2 hours (7,200,000 ms) of now, or the forecast
            // counts as stale.
            if (bestDistance > 7_200_000L) {
                showError("Прогнозата е остаряла");
                return;
            }

            JSONObject data = selected.getJSONObject("data");
            JSONObject details =
                    data.getJSONObject("instant").getJSONObject("details");

            JSONObject period = data.optJSONObject("next_1_hours");
            String symbol;
            double rainRate;
            int periodLength = 1;

            // When there is no 1-hour block, the 6-hour block is used instead, and periodLength
            // records which one was taken.
            if (period == null) {
                periodLength = 6;
                period = data.optJSONObject("next_6_hours");
            }

            symbol = period != null
                    ? period.getJSONObject("summary").getString("symbol_code")
                    : "cloudy";

            JSONObject periodDetails =
                    period != null ? period.optJSONObject("details") : null;

            double precipitation =
                    periodDetails != null ? periodDetails.optDouble("precipitation_amount", Double.NaN) : Double.NaN;

            // Converts the amount to a per-hour rate: 3.0 mm over next_6_hours gives 0.5. A
            // missing or negative amount gives NaN.
            rainRate = Double.isFinite(precipitation) && precipitation >= 0.0
                    && periodLength > 0 ? precipitation / periodLength : Double.NaN;
            updateWeatherDisplay(city, details, symbol, rainRate);
        } catch (Exception e) {
            showError("Времето не е достъпно");
        }
    }

    public void showError(String message) {
        messageView.conditionText = message;
        messageView.invalidate();

        // callback is optional; when present it gets restoreState after the error text is set.
        if (callback != null) {
            callback.restoreState();
        }
    }

    private void updateWeatherDisplay(String city, JSONObject details, String symbol, double rainRate) throws JSONException {
        if (callback != null) {
            callback.setRainRate(rainRate);
            callback.setSymbol(symbol);
        }

        // Storing the rain rate as raw long bits keeps the full double, NaN included. The prefs
        // are written before the temperature and wind are read, so if either is missing the saved
        // values stay and the error text is shown.
        welcomeActivity
                .getSharedPreferences("weather_scene", Context.MODE_PRIVATE)
                .edit()
                .putString("symbol", symbol)
                .putLong("rain_rate_bits", Double.doubleToLongBits(rainRate))
                .putLong("saved", System.currentTimeMillis())
                .apply();

        messageView.update(
                city,
                details.getDouble("air_temperature"),
                details.getDouble("wind_speed"),
                symbol
        );
    }
}
