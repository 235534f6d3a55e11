/*
 * Loads scheduled arrivals at Oslo from the Avinor XML feeds and keeps them in a static RouteInfo
 * cache. loadFlights is synchronized: it reuses the cache for three minutes and refreshes the
 * airport-name map at most once a day. It then streams the flight feed with a pull parser, keeps
 * only complete arrival entries, sorts them and stores an unmodifiable list. openFeed opens each
 * HTTP stream, and the caller must close the returned ConnectionInputStream. parseScheduleTime
 * turns feed timestamps into UTC epoch milliseconds.
 */
package com.example.taxipro;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public abstract class FlightFeedLoader {

    // Fields
    public static HashMap airportNames = new HashMap<>();
    /**
     * Epoch milliseconds of the last successful airport-name load; 0 forces a load on the first
     * call.
     */
    public static long airportNamesTime = 0;
    /**
     * Volatile, so a thread reading the field sees the newest RouteInfo written inside the
     * synchronized loadFlights.
     */
    public static volatile RouteInfo cache = null;

    // Static methods
    public static ConnectionInputStream openFeed(String urlString) throws IOException {
        // Both connect and read time out after 15 seconds, raising an IOException.
        URL url = new URL(urlString);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        connection.setRequestProperty("User-Agent", "TaxiPro-single-device-test/0.67");

        try {
            int responseCode = connection.getResponseCode();
            // Any status other than 200 counts as a failure, including redirects that
            // HttpURLConnection did not follow.
            if (responseCode != 200) {
                throw new IOException("Flight source unavailable");
            }
            InputStream inputStream = connection.getInputStream();
            return new ConnectionInputStream(inputStream, connection);
        } catch (IOException e) {
            // The connection is released only on failure. On success the returned stream owns it.
            connection.disconnect();
            throw e;
        }
    }

    /**
     * Example: a call 100 seconds after the last fetch returns the cached RouteInfo; a call after
     * 200 seconds refetches. Any IOException or XmlPullParserException propagates, and the old
     * cache stays in place.
     */
    public static synchronized RouteInfo loadFlights() throws IOException, XmlPullParserException {
        long currentTime = System.currentTimeMillis();
        // Arrivals are cached for three minutes, airport names for a day.
        if (cache != null && currentTime - cache.time < 180000) {
            // The cache age comes from the time stored when the list was built, not from when the
            // fetch began.
            return cache;
        } else {
            // The map is also reloaded when it is empty, so a feed that yields no names is fetched
            // again on every refresh.
            if (airportNames.isEmpty() || currentTime - airportNamesTime > 86400000L) {
                String airportUrl = BackendConfig.AVINOR + "/airportNames/v1.0";
                // Names are gathered in a new map and swapped in only after a full parse. A failed
                // fetch keeps the previous names and timestamp.
                HashMap names = new HashMap();
                ConnectionInputStream connection = openFeed(airportUrl);
                try {
                    XmlPullParser parser = Xml.newPullParser();
                    parser.setInput(connection, null);
                    // Pull-parser event types: 1 is END_DOCUMENT, 2 is START_TAG, 3 is END_TAG.
                    for (int eventType = parser.getEventType(); eventType != 1; eventType = parser.next()) {
                        if (eventType == 2 && parser.getName().equals("airportName")) {
                            String code = parser.getAttributeValue(null, "code");
                            String name = parser.getAttributeValue(null, "name");
                            if (code != null && name != null) {
                                names.put(code, name);
                            }
                        }
                    }
                } catch (Throwable outerException) {
                    // Closes the stream as try-with-resources would, keeping the original error
                    // and attaching any close failure as suppressed.
                    try {
                        connection.close();
                    } catch (Throwable innerException) {
                        outerException.addSuppressed(innerException);
                    }
                    throw outerException;
                }
                connection.close();
                airportNames = names;
                airportNamesTime = currentTime;
            }

            ArrayList flights = new ArrayList<>();
            // Requests arrivals (direction=A) at OSL in a time window set by TimeFrom=2 and
            // TimeTo=24.
            String flightsUrl = BackendConfig.AVINOR + "/XmlFeed/v1.0?TimeFrom=2&TimeTo=24&airport=OSL&direction=A";
            ConnectionInputStream connection = openFeed(flightsUrl);
            try {
                XmlPullParser parser = Xml.newPullParser();
                parser.setInput(connection, null);
                Flight currentFlight = null;
                // Reset for each flight element; it turns true only when a later arr_dep child
                // reads exactly "A".
                boolean isArrival = false;
                for (int eventType = parser.getEventType(); eventType != 1; eventType = parser.next()) {
                    if (eventType == 2) {
                        String tagName = parser.getName();
                        if (tagName.equals("flight")) {
                            currentFlight = new Flight();
                            String uniqueId = parser.getAttributeValue(null, "uniqueID");
                            // A flight without a uniqueID gets an empty code, which still receives
                            // the OSL: prefix when the flight is kept.
                            currentFlight.code = uniqueId != null ? uniqueId : "";
                            isArrival = false;
                        } else if (currentFlight != null && tagName.equals("status")) {
                            String statusCode = parser.getAttributeValue(null, "code");
                            currentFlight.status = statusCode != null ? statusCode : "";
                            String scheduleTime = parser.getAttributeValue(null, "time");
                            currentFlight.scheduledTime = parseScheduleTime(scheduleTime);
                        } else if (currentFlight != null && tagName.equals("flight_id")) {
                            // nextText reads the element's text and moves the parser to its end
                            // tag.
                            currentFlight.plate = parser.nextText();
                        } else if (currentFlight != null && tagName.equals("schedule_time")) {
                            currentFlight.startTime = parseScheduleTime(parser.nextText());
                        } else if (currentFlight != null && tagName.equals("arr_dep")) {
                            isArrival = "A".equals(parser.nextText());
                        } else if (currentFlight != null && tagName.equals("airport")) {
                            String airportCode = parser.nextText();
                            // Codes that are missing from the name map are stored unchanged.
                            String airportName = airportNames.containsKey(airportCode) ? (String) airportNames.get(airportCode) : airportCode;
                            currentFlight.driverName = airportName;
                        }
                    } else if (eventType == 3 && parser.getName().equals("flight") && currentFlight != null) {
                        // A flight is kept only if it is an arrival, has a non-empty flight_id and
                        // has a schedule_time that parsed to a positive value. Anything else is
                        // dropped at its end tag.
                        if (isArrival && !currentFlight.plate.isEmpty() && currentFlight.startTime > 0) {
                            currentFlight.code = "OSL:" + currentFlight.code;
                            flights.add(currentFlight);
                        }
                        currentFlight = null;
                    }
                }
            } catch (Throwable outerException) {
                try {
                    connection.close();
                } catch (Throwable innerException) {
                    outerException.addSuppressed(innerException);
                }
                throw outerException;
            }
            connection.close();

            // The list is sorted with a FlightComparator created with mode 4 before it is wrapped
            // as read-only.
            Collections.sort(flights, new FlightComparator(4));
            List unmodifiableFlights = Collections.unmodifiableList(flights);
            long newTime = System.currentTimeMillis();
            // The cache is replaced only after both feeds were read and closed without error.
            cache = new RouteInfo("OSL", unmodifiableFlights, newTime);
            return cache;
        }
    }

    public static long parseScheduleTime(String scheduleTime) {
        // Null or input shorter than 19 characters returns 0, the value loadFlights treats as
        // having no time.
        if (scheduleTime != null && scheduleTime.length() >= 19) {
            long timestamp;
            try {
                // A new formatter is made on each call, since SimpleDateFormat instances cannot be
                // shared between threads.
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
                TimeZone utcZone = TimeZone.getTimeZone("UTC");
                format.setTimeZone(utcZone);
                // Non-lenient parsing rejects out-of-range fields, such as month 13, rather than
                // rolling them over.
                format.setLenient(false);
                // Only the first 19 characters are read, so any fraction or zone suffix is ignored
                // and the time is always taken as UTC.
                Date date = format.parse(scheduleTime.substring(0, 19));
                timestamp = date.getTime();
            } catch (ParseException e) {
                timestamp = 0;
            }
            return timestamp;
        } else {
            return 0;
        }
    }
}
