package com.example.taxipro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.EditText;

import java.time.Duration;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The taximeter: its activation gate refuses a wrong password; behind the gate (the gate stays in
 * force, so these begin at TaximeterService, as TaximeterActivity's START would), the service feeds
 * GPS fixes to MeterEngine, charges distance, idle time and surcharges at the day or night tariff,
 * shows the amount in its notification every second, and STOP finishes the trip.
 */
@RunWith(BackendTestRunner.class)
public class TaximeterTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /** 10 m north along a meridian, in degrees (MeterEngine's 6 371 km sphere). */
    private static final double TEN_METRES = Math.toDegrees(10.0 / 6_371_000.0);
    private double latitude = 42.7;

    /** Signs the seeded driver in through the login screen, as SignInTest does. */
    private void signIn() throws InterruptedException {
        MainActivity login = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.etRegistrationNumber)).setText("0888123456");
        ((EditText) login.findViewById(R.id.etPartnerNumber)).setText("2468");
        login.findViewById(R.id.editCityName).performClick();
        for (int i = 0; i < 400 && shadowOf(login).getNextStartedActivity() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue(ApiSecrets.hasToken());
    }

    /** Sets the eight tariff prices (cents) and starts the meter service as startMeter(force) does. */
    private ServiceController<TaximeterService> startTrip(int... cents) throws InterruptedException {
        signIn();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        android.content.SharedPreferences.Editor e = app.getSharedPreferences("taximeter", 0).edit();
        for (int i = 0; i < 8; i++) e.putInt(MeterStore.TARIFF_KEYS[i], cents[i]);
        e.commit();
        ServiceController<TaximeterService> service = Robolectric.buildService(TaximeterService.class,
                command("com.example.taxipro.taximeter.START")).create();
        service.startCommand(0, 1);
        return service;
    }

    private Intent command(String action) {
        return new Intent(app, TaximeterService.class).setAction(action)
                .setData(TaximeterService.buildDataUri(TaximeterService.computeSessionId(app)));
    }

    /** One second passes, then a GPS fix arrives from the next position at the given speed. */
    private void fix(double metres, float speed) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        latitude += TEN_METRES * metres / 10.0;
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(latitude);
        l.setLongitude(23.3);
        l.setAccuracy(5f);
        l.setSpeed(speed);
        l.setSpeedAccuracyMetersPerSecond(0.5f);
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void drive(int seconds, float speed) {
        for (int i = 0; i < seconds; i++) fix(speed, speed);
    }

    private Notification notification(int id) {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(nm).getNotification(id);
    }

    private String amount() {
        return notification(94).extras.getString(Notification.EXTRA_TITLE);
    }

    private static <T> T find(android.view.View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                T found = find(((android.view.ViewGroup) v).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void theMeterAsksForItsPasswordAndRefusesAWrongOne() throws Exception {
        signIn();
        Activity meter = Robolectric.buildActivity(TaximeterActivity.class).setup().get();
        Dialog gate = ShadowDialog.getLatestDialog();
        assertNotNull("no password prompt", gate);
        assertTrue(gate.isShowing());
        EditText password = find(gate.getWindow().getDecorView(), EditText.class);
        password.setText("1234");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Грешна парола", String.valueOf(password.getError()));
        assertEquals("", password.getText().toString());
        assertTrue(gate.isShowing());
        assertFalse(app.getSharedPreferences("local_taximeter_access", 0).getBoolean("activated", false));
        assertNull("the meter panel showed behind the gate", find(meter.getWindow().getDecorView(), TextPanelView.class));
        // НАЗАД leaves the screen.
        ((androidx.appcompat.app.AlertDialog) gate).getButton(Dialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(meter.isFinishing());
    }

    @Test
    public void fixesAccrueDistanceAndIdleTimeAndTheNotificationShowsTheAmount() throws Exception {
        ServiceController<TaximeterService> service = startTrip(100, 100, 60, 200, 200, 120, 150, 300);
        Fare fare = MeterStore.getInstance(app).getState();
        assertTrue(fare.enabled);
        boolean night = MeterEngine.isNightTime(System.currentTimeMillis());
        assertEquals(night, fare.tariff.night);
        int start = night ? 200 : 100, km = night ? 200 : 100, minute = night ? 120 : 60;
        assertEquals("ТАКСИМЕТРОВ АПАРАТ · " + euros(start) + " €", amount());
        fix(0, 0f);
        drive(100, 10f);          // 1 km at 36 km/h
        fare = MeterStore.getInstance(app).getState();
        assertEquals(1000.0, fare.price, 0.5);
        assertEquals("ДВИЖЕНИЕ", fare.status);
        assertEquals("ТАКСИМЕТРОВ АПАРАТ · " + euros(start + km) + " €", amount());
        drive(60, 0f);            // a minute standing
        fare = MeterStore.getInstance(app).getState();
        assertEquals("ПРЕСТОЙ", fare.status);
        assertEquals("ТАКСИМЕТРОВ АПАРАТ · " + euros(start + km + minute) + " €", amount());
        service.destroy();
    }

    private static String euros(int cents) {
        return java.math.BigDecimal.valueOf(cents, 2).toPlainString().replace('.', ',');
    }
}
