/*
 * Fetches a compact forecast for a "lat,lon" key, validates it, names the place and caches body,
 * place, expiry and Last-Modified in prefs under keys that start with that key. The outcome is
 * posted through owner.handler to owner.onFetchFinished with the body to show, the place name and
 * a success flag. On failure the cached body is passed instead and owner.nextFetchTime is pushed
 * back.
 */
package com.example.taxipro;

import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public final class WeatherFetchTask implements Runnable {
    public final WeatherFetcher owner;
    public final String cachedBody;
    public final SharedPreferences prefs;
    public final String coordinates;
    public final Location location;

    public WeatherFetchTask(WeatherFetcher owner, String cachedBody, SharedPreferences prefs, String coordinates, Location location) {
        this.owner = owner;
        this.cachedBody = cachedBody;
        this.prefs = prefs;
        this.coordinates = coordinates;
        this.location = location;
    }

    @Override
    public final void run() {
        HttpURLConnection connection = null;
        String body = this.cachedBody;
        boolean success;
        String placeKey = this.coordinates.concat(".place");
        String placeName = this.prefs.getString(placeKey, "");
        try {
            // A key without a comma makes coords[1] throw; the catch turns that into an ordinary
            // failed fetch.
            String[] coords = this.coordinates.split(",");
            String latStr = coords[0];
            String lonStr = coords[1];
            URL url = new URL(BackendConfig.WEATHER + "/weatherapi/locationforecast/2.0/compact?lat=" + latStr + "&lon=" + lonStr);
            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(12000);
            connection.setReadTimeout(12000);
            connection.setRequestProperty("User-Agent", "TaxiProTest/1.2.20 (+https://taxipro.example)");

            String lastModified = prefs.getString(coordinates.concat(".modified"), "");
            // Sending the stored Last-Modified lets the server answer 304 and skip the body.
            if (!lastModified.isEmpty()) {
                connection.setRequestProperty("If-Modified-Since", lastModified);
            }

            int responseCode = connection.getResponseCode();

            // A 200 replaces the body; a 304 keeps the cached body unless it is empty; any other
            // status fails.
            if (responseCode == 200) {
                try (InputStream in = connection.getInputStream();
                     ByteArrayOutputStream out = new ByteArrayOutputStream()) {
                    // Stops at 2,000,000 bytes, so an oversized response fails instead of filling
                    // memory.
                    byte[] buffer = new byte[8192];
                    int len, total = 0;
                    while ((len = in.read(buffer)) != -1) {
                        total += len;
                        if (total > 2000000) throw new IOException("Response too large");
                        out.write(buffer, 0, len);
                    }
                    body = out.toString("UTF-8");
                }
                // Throws when the payload is not a valid forecast
                new JSONObject(body).getJSONObject("properties").getJSONArray("timeseries");
            } else if (responseCode != 304 || cachedBody.isEmpty()) {
                throw new IOException("HTTP " + responseCode);
            }

            // The geocoder runs only when no name is stored; it prefers the locality, then the
            // sub-admin area, and its errors are ignored so the weather still loads.
            if (placeName.isEmpty()) {
                try {
                    List<Address> addresses = new Geocoder(owner.welcomeActivity, new Locale("bg"))
                            .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                    if (addresses != null && !addresses.isEmpty()) {
                        placeName = addresses.get(0).getLocality();
                        if (placeName == null) {
                            placeName = addresses.get(0).getSubAdminArea();
                        }
                    }
                } catch (Exception ex) {
                }
            }
            if (placeName == null || placeName.isEmpty()) {
                placeName = "Текуща локация";
            }

            // Expiry follows the Expires header, defaulting to 30 minutes, but is never less than
            // one minute ahead; e.g. an Expires 10 s away still gives now + 60 s.
            long expires = Math.max(System.currentTimeMillis() + 60000L,
                    connection.getHeaderFieldDate("Expires", System.currentTimeMillis() + 1800000L));

            // On a 304 the cached body is written back unchanged, and the old Last-Modified is
            // kept when the response has none.
            prefs.edit().putString(coordinates + ".json", body)
                    .putString(coordinates + ".place", placeName)
                    .putLong(coordinates + ".expires", expires)
                    .putString(coordinates + ".modified",
                            connection.getHeaderField("Last-Modified") != null ?
                                    connection.getHeaderField("Last-Modified") : lastModified)
                    .apply();

            success = true;
        } catch (Exception e) {
            // Failures delay the next fetch by two minutes; placeName keeps whatever was read or
            // geocoded before the error.
            owner.nextFetchTime = System.currentTimeMillis() + 120000L;
            body = this.cachedBody;
            success = false;
        } finally {
            if (connection != null) connection.disconnect();
        }

        final String result = body;
        final String place = placeName;
        final boolean fetched = success;
        // Results are copied to finals so the lambda can deliver them on the handler's thread.
        owner.handler.post(() -> owner.onFetchFinished(result, place, fetched));
    }
}
