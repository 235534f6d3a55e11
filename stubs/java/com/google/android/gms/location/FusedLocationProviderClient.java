// Stand-in for Play services location's FusedLocationProviderClient: the fused provider can't be had here,
// so requests are handed on to Android's LocationManager (GPS and network providers by priority), whose
// fixes are relayed to the LocationCallback; results come as real play-services-tasks Tasks.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.tasks.CancellationToken;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FusedLocationProviderClient {
    /** Registrations by callback, shared by all clients as the fused provider is one per device. */
    private static final Map<LocationCallback, Relay> RELAYS = new HashMap<>();

    private final Context context;

    FusedLocationProviderClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    private LocationManager manager() {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /** The platform providers that serve a priority, best first, among those the device has. */
    private static List<String> providersFor(LocationManager lm, int priority) {
        List<String> wanted = new ArrayList<>();
        if (priority == Priority.PRIORITY_HIGH_ACCURACY) {
            wanted.add(LocationManager.GPS_PROVIDER);
            wanted.add(LocationManager.NETWORK_PROVIDER);
        } else if (priority == Priority.PRIORITY_BALANCED_POWER_ACCURACY) {
            wanted.add(LocationManager.NETWORK_PROVIDER);
            wanted.add(LocationManager.GPS_PROVIDER);
        } else if (priority == Priority.PRIORITY_LOW_POWER) {
            wanted.add(LocationManager.NETWORK_PROVIDER);
        } else {
            wanted.add(LocationManager.PASSIVE_PROVIDER);
        }
        List<String> all = lm.getAllProviders();
        wanted.retainAll(all);
        return wanted;
    }

    public Task<Location> getLastLocation() {
        try {
            LocationManager lm = manager();
            Location best = null;
            for (String provider : lm.getAllProviders()) {
                Location l = lm.getLastKnownLocation(provider);
                if (l != null && (best == null || l.getElapsedRealtimeNanos() > best.getElapsedRealtimeNanos()
                        || (l.getElapsedRealtimeNanos() == best.getElapsedRealtimeNanos() && l.getTime() > best.getTime()))) {
                    best = l;
                }
            }
            return Tasks.forResult(best);
        } catch (SecurityException e) {
            return Tasks.forException(e);
        }
    }

    /**
     * One fresh fix at the given priority: a last known fix of the last 30 s, else the next fix of a
     * provider; null if none comes within 30 s or the token is cancelled.
     */
    public Task<Location> getCurrentLocation(int priority, CancellationToken cancellationToken) {
        final TaskCompletionSource<Location> source = new TaskCompletionSource<>();
        final LocationManager lm = manager();
        try {
            for (String provider : providersFor(lm, priority)) {
                Location l = lm.getLastKnownLocation(provider);
                if (l != null && SystemClock.elapsedRealtimeNanos() - l.getElapsedRealtimeNanos() <= 30_000_000_000L) {
                    source.trySetResult(l);
                    return source.getTask();
                }
            }
            final LocationCallback once = new LocationCallback() {
                @Override
                public void onLocationResult(LocationResult result) {
                    removeLocationUpdates(this);
                    source.trySetResult(result.getLastLocation());
                }
            };
            LocationRequest request = new LocationRequest.Builder(priority, 0L)
                    .setMaxUpdates(1).setDurationMillis(30_000L).build();
            requestLocationUpdates(request, once, Looper.getMainLooper());
            if (cancellationToken != null) {
                cancellationToken.onCanceledRequested(() -> {
                    removeLocationUpdates(once);
                    source.trySetResult(null);
                });
            }
            new android.os.Handler(Looper.getMainLooper()).postDelayed(() -> {
                removeLocationUpdates(once);
                source.trySetResult(null);
            }, 30_000L);
        } catch (SecurityException e) {
            source.trySetException(e);
        }
        return source.getTask();
    }

    public Task<Void> requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
        // With no looper on the calling thread this falls back to the main looper, whereas the
        // library throws IllegalStateException when looper is null there.
        if (looper == null) {
            looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
        }
        LocationManager lm = manager();
        synchronized (RELAYS) {
            Relay old = RELAYS.remove(callback);
            if (old != null) {
                old.stop();
            }
            Relay relay = new Relay(lm, request, callback, looper);
            try {
                relay.start();
            } catch (SecurityException e) {
                relay.stop();
                return Tasks.forException(e);
            }
            RELAYS.put(callback, relay);
        }
        return Tasks.forResult(null);
    }

    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        synchronized (RELAYS) {
            Relay relay = RELAYS.remove(callback);
            if (relay != null) {
                relay.stop();
            }
        }
        return Tasks.forResult(null);
    }

    /** One registration: a platform listener on each provider, merged into one stream for the callback. */
    private final class Relay implements LocationListener {
        private final LocationManager lm;
        private final LocationRequest request;
        private final LocationCallback callback;
        private final Looper looper;
        private final List<String> providers;
        private final android.os.Handler handler;
        private long lastDeliveredNanos = Long.MIN_VALUE;
        private int delivered;
        private Boolean lastAvailable;

        Relay(LocationManager lm, LocationRequest request, LocationCallback callback, Looper looper) {
            this.lm = lm;
            this.request = request;
            this.callback = callback;
            this.looper = looper;
            this.providers = providersFor(lm, request.getPriority());
            this.handler = new android.os.Handler(looper);
        }

        void start() {
            for (String provider : providers) {
                // Only the minimum update interval and distance reach the platform; the request's
                // interval, maximum delay, maximum fix age and waitForAccurateLocation are not
                // used, unlike the fused provider, which honours them.
                lm.requestLocationUpdates(provider, request.getMinUpdateIntervalMillis(),
                        request.getMinUpdateDistanceMeters(), this, looper);
            }
            if (request.getDurationMillis() != Long.MAX_VALUE) {
                handler.postDelayed(() -> removeLocationUpdates(callback), request.getDurationMillis());
            }
            handler.post(this::reportAvailability);
        }

        void stop() {
            handler.removeCallbacksAndMessages(null);
            try {
                lm.removeUpdates(this);
            } catch (RuntimeException ignored) {
            }
        }

        private void reportAvailability() {
            boolean available = false;
            for (String provider : providers) {
                try {
                    available |= lm.isProviderEnabled(provider);
                } catch (RuntimeException ignored) {
                }
            }
            if (lastAvailable == null || lastAvailable != available) {
                lastAvailable = available;
                callback.onLocationAvailability(new LocationAvailability(available));
            }
        }

        @Override
        public void onLocationChanged(Location location) {
            long nanos = location.getElapsedRealtimeNanos();
            // Fixes from two providers are merged: one arriving sooner than the minimum interval after the
            // last delivered one is dropped, as the fused provider would.
            if (lastDeliveredNanos != Long.MIN_VALUE && nanos != 0L
                    && nanos - lastDeliveredNanos < request.getMinUpdateIntervalMillis() * 1_000_000L) {
                return;
            }
            lastDeliveredNanos = nanos;
            callback.onLocationResult(LocationResult.create(new ArrayList<>(Collections.singletonList(location))));
            if (++delivered >= request.getMaxUpdates()) {
                removeLocationUpdates(callback);
            }
        }

        @Override
        public void onProviderEnabled(String provider) {
            reportAvailability();
        }

        @Override
        public void onProviderDisabled(String provider) {
            reportAvailability();
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    }
}
