/*
 * Watches the device location and asks the backend get_signal endpoint about the current position;
 * the second constructor instead stores a validated draft record in the same fields. In lookup
 * mode, start registers GPS and network listeners and posts the poll task. poll picks the newest
 * recent location and sends at most one request while requestPending is set. stop cancels all of
 * this and marks the toggle inactive. generation is bumped on each new request, on stop and when
 * no location is found, and each response handler receives the number of its own attempt, so older
 * responses stop matching it.
 */
package com.example.taxipro;

import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;

// Holds either a draft's identity data or the state of the nearby-signal lookup, depending on the constructor used.
public final class SignalLocator {

    public final Object handler;
    public final Object pollTask;
    public final Object locationListener;
    public final Object activity;
    public final Object listener;
    public int generation;
    public Object locationManager;
    public boolean running;
    public boolean requestPending;

    public SignalLocator(String draftId, String hash, int version, String fromPlace, String toPlace, String firstImageUri, String secondImageUri, boolean active, boolean pending) {
        // The draft id must be a lowercase-hex UUID-shaped string, the hash 64 lowercase hex
        // characters, and the version 1 to 10; e.g. version 0 or an uppercase hash throws.
        if (draftId == null || !draftId.matches("[a-f0-9]{8}-[a-f0-9]{4}-[a-f0-9]{4}-[a-f0-9]{4}-[a-f0-9]{12}") || hash == null || !hash.matches("[a-f0-9]{64}") || version < 1 || version > 10) {
            throw new IllegalArgumentException("Invalid draft identity");
        }
        // The Object fields are reused here: activity holds the draft id, listener the hash,
        // handler and locationManager the two places, pollTask and locationListener the two image
        // URIs, and generation the version.
        this.activity = draftId;
        this.listener = hash;
        this.generation = version;
        // Null places become empty strings and may be at most 256 characters; image URIs must be
        // non-empty and at most 8192 characters.
        fromPlace = fromPlace == null ? "" : fromPlace;
        if (fromPlace.length() > 256) throw new IllegalArgumentException("Invalid place");
        this.handler = fromPlace;
        toPlace = toPlace == null ? "" : toPlace;
        if (toPlace.length() > 256) throw new IllegalArgumentException("Invalid place");
        this.locationManager = toPlace;
        if (firstImageUri == null || firstImageUri.isEmpty() || firstImageUri.length() > 8192) throw new IllegalArgumentException("Invalid image URI");
        this.pollTask = firstImageUri;
        if (secondImageUri == null || secondImageUri.isEmpty() || secondImageUri.length() > 8192) throw new IllegalArgumentException("Invalid image URI");
        this.locationListener = secondImageUri;
        this.running = active;
        this.requestPending = pending;
    }

    public SignalLocator(WelcomeActivity activity, MapToggleButton listener) {
        // In lookup mode the handler runs on the main looper, and the poll task and the location
        // listener are each built with a reference back to this object.
        this.handler = new Handler(Looper.getMainLooper());
        this.pollTask = new TaskRunnable3(25, this);
        this.locationListener = new TaximeterLocationListener(1, this);
        this.activity = activity;
        this.listener = listener;
    }

    public void start() {
        // Repeated calls do nothing while running, so the listeners are not registered twice.
        if (this.running) return;
        this.running = true;
        LocationManager lm = (LocationManager) ((WelcomeActivity) this.activity).getSystemService("location");
        this.locationManager = lm;
        if (lm != null) {
            for (String p : new String[]{"gps", "network"}) {
                try {
                    // Each enabled provider is asked for updates at most every 5 s or 50 m; a
                    // rejected provider or a missing permission is ignored, and the poll task is
                    // posted regardless.
                    if (lm.isProviderEnabled(p)) lm.requestLocationUpdates(p, 5000L, 50.0f, (TaximeterLocationListener) this.locationListener);
                } catch (IllegalArgumentException | SecurityException e2) {
                }
            }
        }
        ((Handler) this.handler).post((TaskRunnable3) this.pollTask);
    }

    public void stop() {
        this.running = false;
        // Bumping generation makes the attempt numbers held by in-flight response handlers out of
        // date; requests tagged with this object are also cancelled.
        this.generation++;
        ((Handler) this.handler).removeCallbacks((TaskRunnable3) this.pollTask);
        RequestQueueHolder.getRequestQueue((WelcomeActivity) this.activity).cancelAll(this);
        this.requestPending = false;
        ((MapToggleButton) this.listener).setActiveState(false);
        LocationManager lm = (LocationManager) this.locationManager;
        if (lm != null) {
            try {
                lm.removeUpdates((TaximeterLocationListener) this.locationListener);
            } catch (SecurityException e2) {
            }
        }
    }

    /**
     * Chooses the newest last-known location across enabled providers by elapsed-realtime
     * timestamp. It returns null before start has set locationManager, when no location exists, or
     * when the best one is over 120 s old or stamped in the future; e.g. a 90 s old location is
     * returned and a 150 s old one is not.
     */
    public Location getRecentLocation() {
        Location best = null;
        LocationManager lm = (LocationManager) this.locationManager;
        if (lm != null) {
            try {
                for (String p : lm.getProviders(true)) {
                    try {
                        Location loc = ((LocationManager) this.locationManager).getLastKnownLocation(p);
                        if (loc != null) {
                            if (best == null || loc.getElapsedRealtimeNanos() > best.getElapsedRealtimeNanos()) {
                                best = loc;
                            }
                        }
                    } catch (SecurityException e2) {
                    }
                }
            } catch (SecurityException e3) {
            }
        }
        if (best == null) return null;
        long age = SystemClock.elapsedRealtimeNanos() - best.getElapsedRealtimeNanos();
        return (age < 0 || age > 120000000000L) ? null : best;
    }

    public static void poll(SignalLocator doc) {
        if (doc.running) {
            Location loc = doc.getRecentLocation();
            WelcomeActivity act = (WelcomeActivity) doc.activity;
            if (loc == null) {
                // With no usable location, any request in flight is cancelled and its attempt
                // number outdated, and the toggle is shown inactive.
                doc.generation++;
                RequestQueueHolder.getRequestQueue(act).cancelAll(doc);
                doc.requestPending = false;
                ((MapToggleButton) doc.listener).setActiveState(false);
                return;
            }
            // Only one request runs at a time: requestPending stays true until stop, the
            // no-location branch or other code clears it, and later polls skip sending until then.
            if (!doc.requestPending) {
                doc.requestPending = true;
                int attemptNo = doc.generation + 1;
                doc.generation = attemptNo;

                String url = BackendConfig.API + "get_signal.php?latitude=" + loc.getLatitude() + "&longitude=" + loc.getLongitude();

                // Volley method 0 is GET; both listeners carry attemptNo, so the handler can
                // compare it with generation after sending.
                Request<?> req = new JsonObjectRequest(0, url, null,
                        new SignalProximityHandler(doc, attemptNo),
                        new SignalProximityHandler(doc, attemptNo));
                // Caching is off so each poll reflects the current position, and the tag lets
                // cancelAll(doc) remove this request.
                req.setShouldCache(false);
                req.setTag(doc);
                RequestQueueHolder.getRequestQueue(act).add(req);
            }
        }
    }

    /**
     * True only for finite values with latitude within ±90 and longitude within ±180; NaN,
     * infinity or, e.g., latitude 91 give false.
     */
    public static boolean isValidCoordinate(double lat, double lng) {
        return Double.isFinite(lat) && Double.isFinite(lng) && Math.abs(lat) <= 90.0 && Math.abs(lng) <= 180.0;
    }
}
