package com.example.taxipro;

import static org.robolectric.Shadows.shadowOf;

import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.widget.EditText;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** What the test classes do on the device as a driver would: the login form and GPS fixes. */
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
