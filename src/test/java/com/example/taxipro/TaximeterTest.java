/*
 * The activation gate is tested on TaximeterActivity, while the trip tests drive TaximeterService
 * directly with START and STOP intents that share one session URI. Each simulated second advances
 * the shadow clock, and the fix helper then sends one GPS fix, so the service's ticks and the
 * engine's accrual run on the same time. Tariffs are written in cents to the "taximeter"
 * preferences before START, and results are read from MeterStore's state and from the
 * notifications. MeterStore is a process-wide static, so it is closed before and after every test.
 */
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
    /**
     * Starts at 42.7 in every test, because JUnit makes a new instance per test. fix then moves it
     * north.
     */
    private double latitude = 42.7;

    /** The store is per process (a static): each test starts a new one and leaves none running. */
    @org.junit.Before
    @org.junit.After
    public void newMeter() {
        MeterStore.closeIfOwner("359888123456");
    }

    /** Signs the seeded driver in through the login screen, as SignInTest does. */
    private void signIn() throws InterruptedException {
        MainActivity login = Device.submitLogin("0888123456", "2468");
        // Real sleeps give background network threads time to finish while the main looper is
        // idled.
        for (int i = 0; i < 400 && shadowOf(login).getNextStartedActivity() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue(ApiSecrets.hasToken());
    }

    /** Sets the eight tariff prices (cents) and starts the meter service as startMeter(force) does. */
    private ServiceController<TaximeterService> startTrip(int... cents) throws InterruptedException {
        signIn();
        // Granted before the service starts, so it can subscribe to GPS.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        android.content.SharedPreferences.Editor e = app.getSharedPreferences("taximeter", 0).edit();
        // The position in TARIFF_KEYS gives each price its meaning. The tests pass day start, km
        // and minute at 0-2 and the night ones at 3-5.
        for (int i = 0; i < 8; i++) e.putInt(MeterStore.TARIFF_KEYS[i], cents[i]);
        e.commit();
        ServiceController<TaximeterService> service = Robolectric.buildService(TaximeterService.class,
                command("com.example.taxipro.taximeter.START")).create();
        service.startCommand(0, 1);
        return service;
    }

    private Intent command(String action) {
        // The data URI comes from computeSessionId, so a later STOP reaches the same session that
        // START opened.
        return new Intent(app, TaximeterService.class).setAction(action)
                .setData(TaximeterService.buildDataUri(TaximeterService.computeSessionId(app)));
    }

    /** One second passes, then a GPS fix arrives from the next position at the given speed. */
    private void fix(double metres, float speed) {
        // Advancing the clock first runs any ticks that fall due before the fix arrives.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The step scales with metres: 10 m adds exactly one TEN_METRES.
        latitude += TEN_METRES * metres / 10.0;
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(latitude);
        l.setLongitude(23.3);
        l.setAccuracy(5f);
        l.setSpeed(speed);
        l.setSpeedAccuracyMetersPerSecond(0.5f);
        l.setTime(System.currentTimeMillis());
        // Elapsed time comes from SystemClock, so it agrees with the shadow clock that idleFor
        // moves.
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void drive(int seconds, float speed) {
        // The speed doubles as the distance per fix, so drive(100, 10f) covers 100 × 10 = 1000 m
        // in 100 s.
        for (int i = 0; i < seconds; i++) fix(speed, speed);
    }

    private Notification notification(int id) {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(nm).getNotification(id);
    }

    private String amount() {
        // While the trip runs, notification 94 carries the amount in its title.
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
        // Entering text alone, with no button pressed, triggers the check once the looper runs.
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
        // Night is decided from the current time, so the test holds at any hour and picks the
        // matching prices.
        boolean night = MeterEngine.isNightTime(System.currentTimeMillis());
        assertEquals(night, fare.tariff.night);
        int start = night ? 200 : 100, km = night ? 200 : 100, minute = night ? 120 : 60;
        assertEquals("ТАКСИМЕТРОВ АПАРАТ · " + euros(start) + " €", amount());
        // The first fix only sets a starting position and adds no distance.
        fix(0, 0f);
        drive(100, 10f);          // 1 km at 36 km/h
        fare = MeterStore.getInstance(app).getState();
        // After 1000 m the state's price field reads 1000 within 0.5.
        assertEquals(1000.0, fare.price, 0.5);
        assertEquals("ДВИЖЕНИЕ", fare.status);
        // By day: 100 start + 100 for the km = 200 cents, "2,00".
        assertEquals("ТАКСИМЕТРОВ АПАРАТ · " + euros(start + km) + " €", amount());
        drive(60, 0f);            // a minute standing
        fare = MeterStore.getInstance(app).getState();
        assertEquals("ПРЕСТОЙ", fare.status);
        // A minute of standing adds 60 cents: 260, "2,60".
        assertEquals("ТАКСИМЕТРОВ АПАРАТ · " + euros(start + km + minute) + " €", amount());
        service.destroy();
    }

    @Test
    public void surchargesAndTheExtraUrbanRateApplyFromTheSwitchOn() throws Exception {
        // Day and night prices are equal here, so the total does not depend on the hour.
        ServiceController<TaximeterService> service = startTrip(100, 100, 60, 100, 100, 60, 150, 150);
        fix(0, 0f);
        MeterEngine engine = MeterStore.getInstance(app).engine;
        for (int tariff = 2; tariff <= 4; tariff++) {
            // As the running meter's mode button does: 2 = +20 %, 3 = +50 %, then 1 = extra-urban km.
            engine.tariffChanges.add(new TimestampedValue(SystemClock.elapsedRealtime(), tariff == 4 ? 1 : tariff));
            drive(100, 10f);
        }
        // 100 start + 120 (1 km at +20 %) + 150 (at +50 %) + 150 (extra-urban km) = 520 cents.
        assertEquals("ТАКСИМЕТРОВ АПАРАТ · " + euros(100 + 120 + 150 + 150) + " €", amount());
        assertEquals(1, MeterStore.getInstance(app).getState().count);
        service.destroy();
    }

    @Test
    public void theTickChargesASilentGpsAsIdleTimeAndStopFinishesTheTrip() throws Exception {
        ServiceController<TaximeterService> service = startTrip(100, 100, 60, 100, 100, 60, 150, 150);
        // Set beforehand so the test can see STOP clear it.
        app.getSharedPreferences("floating", 0).edit().putBoolean("return_meter", true).commit();
        fix(0, 0f);
        drive(100, 10f);
        assertEquals("ТАКСИМЕТРОВ АПАРАТ · 2,00 €", amount());
        // No fix for 10 s: after 4 s the position freezes and the tick charges idle time up to 2 s ago.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // 10 s with no fix, charged up to 2 s ago, is 8 s of idle time at 60 cents a minute, which
        // adds 8 cents.
        assertEquals("ТАКСИМЕТРОВ АПАРАТ · 2,08 €", amount());
        // 60 s of silence in all, fully charged by STOP, adds 60 cents: 200 + 60 = 260.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(50));
        service.withIntent(command("com.example.taxipro.taximeter.STOP")).startCommand(0, 2);
        shadowOf(Looper.getMainLooper()).idle();

        Fare fare = MeterStore.getInstance(app).getState();
        assertFalse(fare.enabled);
        assertEquals("2,60", fare.formatAmount());
        assertTrue(shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(i -> "com.example.taxipro.taximeter.STOPPED".equals(i.getAction())));
        assertFalse(app.getSharedPreferences("floating", 0).getBoolean("return_meter", true));
        // STOP removes the running notification 94 and posts pause notification 96 with the total.
        assertNull(notification(94));
        assertEquals("ТАКСИМЕТРОВ АПАРАТ · 2,60 €", notification(96).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("ПАУЗА · СМЕТКАТА Е ЗАПАЗЕНА", notification(96).extras.getString(Notification.EXTRA_TEXT));
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void theTariffEditorSavesCentsOnlyInRangeAndWhileTheMeterIsStopped() throws Exception {
        ServiceController<TaximeterService> service = startTrip(100, 100, 60, 100, 100, 60, 150, 150);
        android.content.SharedPreferences prefs = app.getSharedPreferences("taximeter", 0);
        EditText[] fields = new EditText[8];
        // Values use both a comma and a dot as the decimal sign. The last one is just over the
        // 1000 € limit.
        String[] typed = {"2,50", "1.10", "0.30", "3", "1.40", "0.40", "1.20", "1000.01"};
        for (int i = 0; i < 8; i++) (fields[i] = new EditText(app)).setText(typed[i]);
        android.app.AlertDialog editor = new android.app.AlertDialog.Builder(app).create();
        // Shown, so that its dismissal proves a save went through.
        editor.show();
        SaveLimitsClickListener save = new SaveLimitsClickListener(fields, MeterStore.getInstance(app), editor, null);

        save.onClick(null);   // over 1000 €
        assertEquals("Въведете от 0 до 1000 € с до 2 знака след запетаята", String.valueOf(fields[7].getError()));
        fields[7].setText("1000");
        save.onClick(null);   // the meter runs
        assertTrue(editor.isShowing());
        // While the meter runs, nothing is written and the editor stays open.
        assertEquals(100, prefs.getInt("day_start", 0));

        service.withIntent(command("com.example.taxipro.taximeter.STOP")).startCommand(0, 2);
        save.onClick(null);
        assertFalse(editor.isShowing());
        // For example, "2,50" becomes 250, "3" becomes 300 and "1000" becomes 100000.
        int[] cents = {250, 110, 30, 300, 140, 40, 120, 100000};
        for (int i = 0; i < 8; i++) assertEquals(cents[i], prefs.getInt(MeterStore.TARIFF_KEYS[i], -1));
    }

    @Test
    public void theNightTariffRunsFrom22To6SofiaTime() {
        java.time.ZoneId sofia = java.time.ZoneId.of("Europe/Sofia");
        // A fixed day, so the result does not depend on the date of the run.
        java.time.LocalDate day = java.time.LocalDate.of(2026, 7, 1);
        // Tests both edges of each boundary, one second apart, in Sofia local time.
        assertFalse(MeterEngine.isNightTime(day.atTime(21, 59, 59).atZone(sofia).toInstant().toEpochMilli()));
        assertTrue(MeterEngine.isNightTime(day.atTime(22, 0).atZone(sofia).toInstant().toEpochMilli()));
        assertTrue(MeterEngine.isNightTime(day.atTime(5, 59, 59).atZone(sofia).toInstant().toEpochMilli()));
        assertFalse(MeterEngine.isNightTime(day.atTime(6, 0).atZone(sofia).toInstant().toEpochMilli()));
    }

    private static String euros(int cents) {
        // Scale 2 turns cents into euros, for example 260 into "2.60", and the dot becomes the
        // comma the app shows.
        return java.math.BigDecimal.valueOf(cents, 2).toPlainString().replace('.', ',');
    }
}
