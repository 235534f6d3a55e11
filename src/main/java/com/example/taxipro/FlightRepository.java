/*
 * Loads, filters and caches arrival feeds for the airports in cityCodes. OSL comes from
 * FlightFeedLoader and is never stored here. Other codes are fetched over HTTP by fetchFlights,
 * which may retry once on a refreshing response, keeps flights in a ten-hour window plus
 * favourites and active arrivals, replaces airport codes with city names and stores the route in
 * flightCache under the session that requested it. getCachedFlights serves those entries only
 * while the stored session still passes isSessionValid, and getAllFlights merges the favourites of
 * every airport with alert flights into one sorted "ALL" route. The cache and session are read and
 * written only while holding the FlightRepository class lock.
 */
package com.example.taxipro;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

public abstract class FlightRepository {

    /**
     * Fetched feeds of the airports other than {@code OSL}, keyed by airport code.
     */
    public static final HashMap flightCache = new HashMap();
    /**
     * Session whose credentials filled {@link #flightCache}.
     */
    public static RouteSessionHolder session;
    /**
     * Airports whose flights are merged by {@link #getAllFlights(Context)}.
     */
    public static final String[] cityCodes = {"BOJ", "VAR", "SOF", "OSL"};

    /**
     * Returns the airport prefix of the flight code (everything before the colon),
     * or "OSL" when the code has none.
     */
    public static String getCityCode(Flight flight) {
        // A colon at position 0 also counts as no prefix: "SOF:FB123" gives "SOF", while "FB123"
        // and ":FB123" both give "OSL".
        int colonPos = flight.code.indexOf(58);
        return colonPos > 0 ? flight.code.substring(0, colonPos) : "OSL";
    }

    /**
     * Every condition must hold: both credentials are non-empty, the session matches the current
     * driver id and token, and the arrivals_flight feature is allowed for this context.
     */
    public static boolean isSessionValid(Context context, RouteSessionHolder s) {
        return !((String) s.primary).isEmpty()
                && s.secondary != null
                && !((String) s.secondary).isEmpty()
                && s.matchesOwner(TaxiUtils2.getDriverId(context), ApiSecrets.token)
                && CurrentActivityHolder.isFeatureAllowed(context, "arrivals_flight");
    }

    /**
     * OSL skips the session check entirely. Other codes return null when there is no session, when
     * the stored session no longer validates, or when nothing was cached for that code, so callers
     * see a changed driver as an empty cache.
     */
    public static synchronized RouteInfo getCachedFlights(Context context, String cityCode) {
        if ("OSL".equals(cityCode)) return FlightFeedLoader.cache;
        if (session == null || !isSessionValid(context, session)) {
            return null;
        }
        return (RouteInfo) flightCache.get(cityCode);
    }

    /**
     * Collects the favourite flights of all airports plus the alert flights that are not among them yet.
     */
    public static synchronized RouteInfo getAllFlights(Context context) {
        ArrayList allFlights = new ArrayList();
        HashSet favoriteIds = FlightAlerts.loadFavoriteIds(context);
        String[] cities = cityCodes;
        // The bound of 4 is the length of cityCodes, so adding an airport to that array also needs
        // this bound changed.
        for (int i = 0; i < 4; i++) {
            String city = cities[i];
            RouteInfo r = getCachedFlights(context, city);
            if (r != null) {
                int size = r.points.size();
                for (int j = 0; j < size; j++) {
                    Flight f = (Flight) r.points.get(j);
                    // Favourites are matched here by exact flight code only, unlike the looser
                    // query matching that fetchFlights uses when filtering.
                    if (favoriteIds.contains(f.code)) {
                        allFlights.add(f);
                    }
                }
            }
        }
        // An alert is added only when no flight already in the list has its code, whether that
        // flight came from a favourite or from an earlier alert. This way, each alert code enters
        // at most once.
        ArrayList alerts = FlightAlerts.getAlertFlights(context);
        int alertCount = alerts.size();
        for (int alertIndex = 0; alertIndex < alertCount; alertIndex++) {
            Flight alert = (Flight) alerts.get(alertIndex);
            boolean exists = false;
            int existingSize = allFlights.size();
            int existingIndex = 0;
            while (true) {
                if (existingIndex >= existingSize) {
                    break;
                }
                if (((Flight) allFlights.get(existingIndex)).code.equals(alert.code)) {
                    exists = true;
                    break;
                }
                existingIndex++;
            }
            if (!exists) {
                allFlights.add(alert);
            }
        }
        // The merged list uses comparator mode 5, while single-airport feeds use mode 3. The route
        // time is the moment of merging, not the time of any fetch.
        Collections.sort(allFlights, new FlightComparator(5));
        return new RouteInfo("ALL", allFlights, System.currentTimeMillis());
    }

    /**
     * Formats a flight timestamp for display.
     * OSL times are shown in Oslo time, all other airports in Sofia time.
     */
    public static String formatTime(String cityCode, long timestamp, String pattern) {
        // A non-positive timestamp means no known time and yields an empty string. A new
        // SimpleDateFormat is built on every call, so no instance of that non-thread-safe class is
        // shared between callers.
        if (timestamp <= 0) return "";
        DateFormat fmt = new SimpleDateFormat(pattern, Locale.US);
        if ("OSL".equals(cityCode)) {
            fmt.setTimeZone(TimeZone.getTimeZone("Europe/Oslo"));
        } else {
            fmt.setTimeZone(TimeZone.getTimeZone("Europe/Sofia"));
        }
        return fmt.format(new Date(timestamp));
    }

    /**
     * Returns one airport's feed: OSL directly from FlightFeedLoader, and other codes from the
     * HTTP endpoint built by buildFlightsUrl. It then stamps every flight's createdTime with the
     * route time. For non-OSL codes, it calls ensureFlightAccess before every connection, wait and
     * parse step. It caches the result only if requestedSession still validates at the end;
     * otherwise it throws instead of returning.
     */
    public static RouteInfo fetchFlights(Context context, String cityCode,
            RouteSessionHolder requestedSession) throws IOException, JSONException, XmlPullParserException {
        RouteInfo route;
        URL url;
        boolean isOslFeed = "OSL".equals(cityCode);
        if (isOslFeed) {
            route = FlightFeedLoader.loadFlights();
        } else {
            url = new URL(TaxiUtils2.buildFlightsUrl(cityCode));
            FlightUtils.ensureFlightAccess(context, requestedSession);
            int retryAttempt = 0;
            // The attempt counter in flight_api_usage rises once per fetch, not once per retry.
            // The lock on FormUtils.class keeps two fetches running at once from losing an
            // increment, and commit writes it synchronously.
            synchronized (FormUtils.class) {
                SharedPreferences usagePrefs = context.getSharedPreferences("flight_api_usage", 0);
                SharedPreferences.Editor ed = usagePrefs.edit();
                ed.putLong("airlabs_attempts", usagePrefs.getLong("airlabs_attempts", 0L) + 1).commit();
            }
            while (true) {
                FlightUtils.ensureFlightAccess(context, requestedSession);
                // Each pass of the loop opens a fresh connection, and the finally block below
                // disconnects it on success, error or exception alike.
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                String rawContent = null;
                long delayMs = 0;
                try {
                    TaxiUtils2.configureRequest(conn, cityCode, (String) requestedSession.secondary);
                    int code = conn.getResponseCode();
                    if (code != 200) {
                        String errorCode = "";
                        // Only 401 and 409 bodies are read, capped at 8192. A 401 whose body is a
                        // session error also triggers handleSessionError before the status is
                        // turned into an exception.
                        if (code == 401 || code == 409) {
                            String raw = TaxiUtils2.readLimitedString(conn.getErrorStream(), 8192);
                            if (code == 401 && ApiErrorHelper.isSessionErrorBody(raw)) {
                                ApiErrorHelper.handleSessionError(context.getApplicationContext(), (String) requestedSession.secondary);
                            }
                            // A body that is not JSON, or that lacks status "error", leaves
                            // errorCode empty, so the response falls through to the generic
                            // httpError below.
                            try {
                                JSONObject json = new JSONObject(raw);
                                if ("error".equals(json.optString("status"))) {
                                    errorCode = json.optString("code", "");
                                }
                            } catch (JSONException e) {
                                // ignore parse error if any
                            }
                        }
                        String retryAfter = conn.getHeaderField("Retry-After");
                        // Only a 409 flights_refreshing response on the first attempt is retried.
                        // A Retry-After of "1" waits 1000 ms, while a missing header or "2" waits
                        // 2000 ms. Any other value leaves delayMs at 0, so the error is thrown
                        // just below.
                        if (code == 409 && "flights_refreshing".equals(errorCode) && retryAttempt == 0) {
                            if ("1".equals(retryAfter)) {
                                delayMs = 1000;
                            } else if (retryAfter == null || "2".equals(retryAfter)) {
                                delayMs = 2000;
                            }
                        }
                        // A second refreshing 409 reaches this point with delayMs 0 and gets the
                        // localized "refreshing" message. All other failures are mapped by
                        // httpError.
                        if (delayMs == 0) {
                            if (code == 409 && "flights_refreshing".equals(errorCode)) {
                                throw new IOException("Летището се обновява. Опитайте отново след малко.");
                            }
                            throw TaxiUtils2.httpError(code);
                        }
                    } else {
                        // A successful body is read up to 8388608. rawContent stays null on every
                        // non-200 path, but those paths either throw or retry before parsing.
                        rawContent = TaxiUtils2.readLimitedString(conn.getInputStream(), 8388608);
                    }
                } finally {
                    conn.disconnect();
                }
                // The wait runs after the finally block has disconnected, so no connection stays
                // open while sleeping. An interrupt restores the thread's flag and ends the fetch
                // with InterruptedIOException.
                if (delayMs > 0) {
                    FlightUtils.ensureFlightAccess(context, requestedSession);
                    try {
                        Thread.sleep(delayMs);
                        retryAttempt++;
                    } catch (InterruptedException exception) {
                        Thread.currentThread().interrupt();
                        throw new InterruptedIOException("Заявката за полетите е прекъсната.");
                    }
                    continue;
                }
                FlightUtils.ensureFlightAccess(context, requestedSession);
                long now = System.currentTimeMillis();
                JSONObject responseRoot = new JSONObject(rawContent);
                long fetchedAt = responseRoot.optLong("fetched_at", 0L);
                // fetched_at is in seconds. A missing, non-positive or future value falls back to
                // now; for example, fetched_at 1000 becomes 1000000 ms.
                long fetchedAtMs = (fetchedAt <= 0 || fetchedAt > now / 1000) ? now : fetchedAt * 1000;
                List fetchedFlights;
                try {
                    fetchedFlights = FlightUtils.parseFlights(rawContent, cityCode);
                } catch (JSONException e) {
                    throw new IOException("AirLabs: получени данни, но не могат да бъдат прочетени.", e);
                }
                ArrayList visibleFlights = new ArrayList();
                HashSet favoriteCodes = FlightAlerts.loadFavoriteIds(context);
                // The previous cached route is read before this fetch replaces it, so arrived
                // flights can inherit the time recorded in that route.
                RouteInfo previousFlights = getCachedFlights(context, cityCode);
                long arrivalWindowMs = 36000000L;
                int index = 0;
                int fetchedCount = fetchedFlights.size();
                while (index < fetchedCount) {
                    Flight flight = (Flight) fetchedFlights.get(index);
                    index++;
                    // An arrived flight without a scheduled time keeps the time recorded in the previous feed.
                    if ("A".equals(flight.status) && flight.scheduledTime == 0) {
                        flight.updatedTime = fetchedAtMs;
                        if (previousFlights != null) {
                            Iterator previousIterator = previousFlights.points.iterator();
                            while (true) {
                                if (previousIterator.hasNext()) {
                                    Flight previousFlight = (Flight) previousIterator.next();
                                    // Only the first earlier flight with the same code and a
                                    // positive updatedTime is used. If none matches, the fetch
                                    // time set above stays.
                                    if (!previousFlight.code.equals(flight.code) || previousFlight.updatedTime <= 0) {
                                        continue;
                                    }
                                    flight.updatedTime = previousFlight.updatedTime;
                                }
                                break;
                            }
                        }
                    }
                    // A flight counts as a favourite by exact code, or otherwise when matchesQuery
                    // accepts any saved entry passed as a query.
                    boolean exactFavorite = favoriteCodes.contains(flight.code);
                    boolean matchesFavoriteText = exactFavorite;
                    if (!exactFavorite) {
                        Iterator favoriteIterator = favoriteCodes.iterator();
                        while (true) {
                            if (!favoriteIterator.hasNext()) {
                                break;
                            }
                            String favoriteText = (String) favoriteIterator.next();
                            if (flight.matchesQuery(favoriteText)) {
                                matchesFavoriteText = true;
                                break;
                            }
                        }
                    }
                    // Shown are active arrivals, favourites and flights starting within the next ten hours.
                    boolean isActiveFlight = "A".equals(flight.status) && flight.isActiveAt(now);
                    // The window is 36000000 ms. With now at 12:00, a start at 21:59 is kept,
                    // while starts at 22:01 or 11:59 are dropped unless the flight is a favourite
                    // or an active arrival.
                    if ((flight.startTime < now || flight.startTime > arrivalWindowMs + now) && !matchesFavoriteText && !isActiveFlight) {
                        continue;
                    }
                    // On input, driverName holds the airport code; it is overwritten with the
                    // display city below.
                    String airportCode = flight.driverName;
                    String cityName;
                    // The city table is loaded lazily, once, under the AirportCities lock, so
                    // concurrent fetches load it only one time. Because the map is assigned before
                    // reading, a read failure leaves it empty or partial, and it is not retried.
                    synchronized (AirportCities.class) {
                        if (AirportCities.cache == null) {
                            AirportCities.cache = new HashMap();
                            AssetManager assets = context.getAssets();
                            // Each line holds an airport code and its city, separated by a tab.
                            try (BufferedReader reader = new BufferedReader(
                                    new InputStreamReader(assets.open("airport_cities.tsv"), "UTF-8"))) {
                                String line;
                                while ((line = reader.readLine()) != null) {
                                    // Lines without a tab, or starting with one, are skipped.
                                    // Everything after the first tab becomes the city, including
                                    // any later tabs.
                                    int tabPos = line.indexOf(9);
                                    if (tabPos <= 0) {
                                        continue;
                                    }
                                    AirportCities.cache.put(line.substring(0, tabPos), line.substring(tabPos + 1));
                                }
                            } catch (IOException e) {
                                // a missing or unreadable table leaves the codes untranslated
                            }
                        }
                        // An unknown code is passed to getAirportCity with itself as the fallback
                        // city.
                        String city = (String) AirportCities.cache.get(airportCode);
                        if (city == null) {
                            city = airportCode;
                        }
                        cityName = AirportCities.getAirportCity(airportCode, city);
                    }
                    flight.driverName = cityName;
                    visibleFlights.add(flight);
                }
                Collections.sort(visibleFlights, new FlightComparator(3));
                JSONObject request = responseRoot.optJSONObject("request");
                // has_more only adds the partial-list note; no further page is requested.
                boolean hasMore = request != null && request.optBoolean("has_more", false);
                int shownCount = visibleFlights.size();
                // For example, 50 flights received and 12 kept give "AirLabs • получени 50 •
                // показани: 12".
                StringBuilder stringBuilder = new StringBuilder("AirLabs").append(" • получени ").append(fetchedFlights.size())
                        .append(" • показани: ").append(shownCount);
                if (hasMore) {
                    stringBuilder.append("\nЧастичен списък: лимит 50 записа на заявка.");
                }
                String feedMetadata = stringBuilder.toString();
                // Wrapping the list unmodifiable stops callers from adding or removing flights in
                // the cached route, though the Flight objects themselves remain mutable.
                List shownFlights = Collections.unmodifiableList(visibleFlights);
                route = new RouteInfo(cityCode, shownFlights, fetchedAtMs, feedMetadata);
                break;
            }
        }
        // This runs for both OSL and fetched routes, so each flight carries the time of the feed
        // it arrived in.
        Iterator routeIterator = route.points.iterator();
        while (routeIterator.hasNext()) {
            ((Flight) routeIterator.next()).createdTime = route.time;
        }
        if (isOslFeed) {
            return route;
        }
        synchronized (FlightRepository.class) {
            // Validity is checked again after the network work, since credentials can change
            // meanwhile. A stored session whose owner does not match requestedSession's
            // credentials empties the cache first, so feeds fetched under different credentials
            // are not mixed.
            if (!isSessionValid(context, requestedSession)) {
                throw new IOException("Профилът или достъпът до полетите се промени.");
            }
            if (session == null || !session.matchesOwner((String) requestedSession.primary, (String) requestedSession.secondary)) {
                flightCache.clear();
            }
            session = requestedSession;
            flightCache.put(cityCode, route);
        }
        return route;
    }

    /**
     * Returns a human-readable city name for an airport code.
     */
    public static String getCityName(String cityCode) {
        // Any other code, including the "ALL" route from getAllFlights, gets the fallback label.
        if ("BOJ".equals(cityCode)) return "Бургас";
        if ("VAR".equals(cityCode)) return "Варна";
        if ("SOF".equals(cityCode)) return "София";
        if ("OSL".equals(cityCode)) return "Осло";
        return "ВАЖЕН ПОЛЕТ";
    }

}
