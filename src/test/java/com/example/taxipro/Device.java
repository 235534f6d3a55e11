package com.example.taxipro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.EditText;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** What the test classes do on the device as a driver would: the login form, waiting for replies and the next screen, GPS fixes. */
final class Device {
    private Device() {
    }

    /** Opens the login screen, fills the phone and password and taps ВХОД; the reply comes later. */
    static MainActivity submitLogin(String phone, String password) {
        MainActivity login = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.etRegistrationNumber)).setText(phone);
        ((EditText) login.findViewById(R.id.etPartnerNumber)).setText(password);
        login.findViewById(R.id.editCityName).performClick();
        return login;
    }

    /** Runs the main looper while requests are on the network, until done holds (20 s at most); says whether it does. */
    static boolean until(BooleanSupplier done) throws InterruptedException {
        // done is asked once a round: a condition may take what it finds (the next started activity).
        boolean held = done.getAsBoolean();
        for (int i = 0; i < 800 && !held; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
            held = done.getAsBoolean();
        }
        shadowOf(Looper.getMainLooper()).idle();
        return held || done.getAsBoolean();
    }

    /** As until, and a test that waits in vain fails. */
    static void await(BooleanSupplier done) throws InterruptedException {
        if (!until(done)) throw new AssertionError("timed out");
    }

    /** Runs the main looper for ms, its clock and real time alike, so replies from the backend come back. */
    static void pump(long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 25) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
            Thread.sleep(25);
        }
    }

    /** Runs the main looper while requests are on the network, until the activity starts another (20 s at most). */
    static Intent nextStarted(Activity activity) throws InterruptedException {
        for (int i = 0; i < 800; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) return next;
            Thread.sleep(25);
        }
        return null;
    }

    /** A GPS fix from the device's receiver, taken now. */
    static void fix(double lat, double lng) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setAccuracy(5f);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(LocationManager.class))
                .simulateLocation(fix);
    }
}
