/*
 * Posts a route request as JSON over HttpURLConnection and turns a successful reply into a
 * DestinationItem. The session token is captured when the instance is created, and ensureActive
 * compares it against the current global token between network steps, so a cancelled request or a
 * changed login stops the work. Replies are checked in order: HTTP 401, an empty stream, the size
 * cap, a JSON parse, a session error code, and finally HTTP 200 plus status "success". Every
 * failure surfaces as an IOException carrying a user-facing message.
 */
package com.example.taxipro;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Objects;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public final class RouteRequester {

    /**
     * Captured once per instance, so a token that changes later makes ensureActive fail instead of
     * sending with a mix of sessions.
     */
    public final String authToken = ApiSecrets.token;

    /**
     * One random id per instance; repeated fetchRoute calls on the same instance send the same
     * request_id.
     */
    public final String requestId = UUID.randomUUID().toString();

    /**
     * Volatile, so writes made by another thread are seen here; it holds the connection only while
     * fetchRoute runs and is cleared in the finally block.
     */
    public volatile HttpURLConnection activeConnection;
    public volatile boolean cancelled;

    public final DestinationItem fetchRoute(
            Context context, double originLat, double originLng, PlaceInfo destination
    ) throws IOException, JSONException {
        // Checked again before the body is written and after the reply is read, so a cancel or a
        // token change takes effect at each stage.
        ensureActive();
        URL url = new URL(BackendConfig.API + "routes.php");
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        activeConnection = connection;
        try {
            connection.setConnectTimeout(12000);
            connection.setReadTimeout(30000);
            // A 3xx reply is not followed; it takes the error-stream path and then fails the HTTP
            // 200 check.
            connection.setInstanceFollowRedirects(false);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            connection.setRequestProperty(
                "Authorization",
                "Bearer " + authToken
            );

            byte[] body = buildRouteBody(originLat, originLng, destination)
                .put("request_id", requestId)
                .toString().getBytes("UTF-8");
            // The body length is known in advance, so it is streamed with a fixed Content-Length
            // instead of being buffered.
            connection.setFixedLengthStreamingMode(body.length);
            ensureActive();
            try (OutputStream output = connection.getOutputStream()) {
                output.write(body);
            }

            int responseCode = connection.getResponseCode();
            // On 401 the session handler runs with the captured token before the login error is
            // thrown, unless ensureActive throws first.
            if (responseCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                ensureActive();
                ApiErrorHelper.handleSessionError(
                    context,
                    authToken
                );
                throw new IOException(
                    "\u0412\u043b\u0435\u0437\u0442\u0435 \u043e\u0442\u043d\u043e\u0432\u043e "
                        + "\u0432 \u043f\u0440\u0438\u043b\u043e\u0436\u0435\u043d\u0438\u0435\u0442\u043e."
                );
            }
            // Only 2xx replies are read from the input stream; any other code is read from the
            // error stream, which may be null.
            InputStream source = responseCode >= 200 && responseCode < 300
                ? connection.getInputStream()
                : connection.getErrorStream();
            if (source == null) {
                throw new IOException(
                    "\u0421\u044a\u0440\u0432\u044a\u0440\u044a\u0442 \u0432\u0440\u0435\u043c\u0435\u043d\u043d\u043e "
                        + "\u043d\u0435 \u0438\u0437\u0447\u0438\u0441\u043b\u044f\u0432\u0430 "
                        + "\u043c\u0430\u0440\u0448\u0440\u0443\u0442\u0438."
                );
            }

            StringBuilder responseBody = new StringBuilder();
            try (Reader reader = new InputStreamReader(source, "UTF-8")) {
                char[] buffer = new char[2048];
                int read;
                while ((read = reader.read(buffer)) != -1) {
                    responseBody.append(buffer, 0, read);
                    // The check runs after each append, so a body longer than 1,048,576 chars is
                    // rejected as soon as it passes the cap.
                    if (responseBody.length() > 1_048_576) {
                        throw new IOException(
                            "\u041d\u0435\u0432\u0430\u043b\u0438\u0434\u0435\u043d "
                                + "\u043e\u0442\u0433\u043e\u0432\u043e\u0440 \u0437\u0430 "
                                + "\u043c\u0430\u0440\u0448\u0440\u0443\u0442\u0430."
                        );
                    }
                }
            }
            ensureActive();
            JSONObject responseJson;
            try {
                responseJson = new JSONObject(responseBody.toString());
            } catch (JSONException parseError) {
                throw new IOException(
                    "\u0421\u044a\u0440\u0432\u044a\u0440\u044a\u0442 \u0432\u0440\u0435\u043c\u0435\u043d\u043d\u043e "
                        + "\u043d\u0435 \u0438\u0437\u0447\u0438\u0441\u043b\u044f\u0432\u0430 "
                        + "\u043c\u0430\u0440\u0448\u0440\u0443\u0442\u0438."
                );
            }
            // A session error code in the JSON is honoured even when the HTTP status is 200.
            if (ApiErrorHelper.isSessionError(responseJson.optString("code"))) {
                ApiErrorHelper.handleSessionError(
                    context,
                    authToken
                );
                throw new IOException(
                    "\u0412\u043b\u0435\u0437\u0442\u0435 \u043e\u0442\u043d\u043e\u0432\u043e "
                        + "\u0432 \u043f\u0440\u0438\u043b\u043e\u0436\u0435\u043d\u0438\u0435\u0442\u043e."
                );
            }
            if (responseCode != HttpURLConnection.HTTP_OK
                || !"success".equals(responseJson.optString("status"))) {
                // Uses the server's message when the reply has one, otherwise a fixed fallback
                // text.
                throw new IOException(responseJson.optString(
                    "message",
                    "\u041f\u044a\u0442\u043d\u043e\u0442\u043e \u0440\u0430\u0437\u0441\u0442\u043e\u044f\u043d\u0438\u0435 "
                        + "\u0432\u0440\u0435\u043c\u0435\u043d\u043d\u043e "
                        + "\u043d\u0435 \u0435 \u0434\u043e\u0441\u0442\u044a\u043f\u043d\u043e."
                ));
            }
            // The raw text is passed on, so DestinationItem parses the reply a second time on its
            // own.
            return DestinationItem.parse(responseBody.toString());
        } finally {
            // Runs on success and on every throw, so the connection is always closed and
            // activeConnection never outlives this call.
            connection.disconnect();
            activeConnection = null;
        }
    }

    public final void ensureActive() throws IOException {
        if (cancelled) {
            throw new IOException(
                "\u0417\u0430\u044f\u0432\u043a\u0430\u0442\u0430 \u0435 \u043e\u0442\u043c\u0435\u043d\u0435\u043d\u0430."
            );
        }
        // Fails when the captured token is missing or empty, or no longer equals the global token.
        if (authToken == null || authToken.isEmpty()
            || !Objects.equals(authToken, ApiSecrets.token)) {
            throw new IOException(
                "\u0412\u043b\u0435\u0437\u0442\u0435 \u043e\u0442\u043d\u043e\u0432\u043e "
                    + "\u0432 \u043f\u0440\u0438\u043b\u043e\u0436\u0435\u043d\u0438\u0435\u0442\u043e."
            );
        }
    }

    /**
     * Builds the body with a destination given by address first, then replaces it with coordinates
     * when they are usable. For example, 42.7, 23.3 replaces the address object, while a NaN
     * latitude keeps the address.
     */
    public static JSONObject buildRouteBody(
            double originLat, double originLng, PlaceInfo destination
    ) throws JSONException {
        String address = destination.fullAddress;
        JSONObject body = new JSONObject()
                .put("origin", buildLatLngJson(originLat, originLng))
                .put("destination", new JSONObject().put("address", address));
        double destinationLat = destination.latitude;
        double destinationLng = destination.longitude;
        // NaN fails every comparison but is tested explicitly; infinities are rejected by the
        // range bounds.
        if (!Double.isNaN(destinationLat) && !Double.isNaN(destinationLng)
                && destinationLat >= -90.0 && destinationLat <= 90.0
                && destinationLng >= -180.0 && destinationLng <= 180.0) {
            body.put("destination", buildLatLngJson(destinationLat, destinationLng));
        }
        return body;
    }

    /**
     * Nests the coordinates as {"location":{"latLng":{"latitude":..,"longitude":..}}}, the same
     * shape used for both origin and destination.
     */
    public static JSONObject buildLatLngJson(double latitude, double longitude)
            throws JSONException {
        return new JSONObject().put(
                "location",
                new JSONObject().put(
                        "latLng",
                        new JSONObject().put("latitude", latitude).put("longitude", longitude)
                )
        );
    }
}
