/*
 * Tests the PANIC alarm end to end, with Robolectric screens working against a live panic.php:
 * arming and confirming, stopping with a PIN, other drivers receiving the alarm as an overlay or
 * as a notification, the background refresh loop, and a stop that races an arm. Much of the state
 * outlives a single test: the PanicState singleton and its handler, PanicNotifier's handler and
 * overlay, the banners, open activities and the server's open request. @Before and @After
 * therefore clear it on both the app side and the server side, and screens opened through open()
 * are destroyed afterwards. await() moves the main looper while also sleeping in real time so
 * network replies can land. server(), token() and armElsewhere() act as another device over raw
 * HTTP.
 */
package com.example.taxipro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.util.DataSource;

/**
 * The PANIC alarm against the stand-in backend: driver 102 (0888654321 / 1357, PIN 4321) raises it,
 * driver 101 (0888123456 / 2468) is the other driver. The server confirms within 5 s and turns a
 * confirmed request active 5 s later.
 */
@RunWith(BackendTestRunner.class)
public class PanicTest {
    private final android.app.Application app = RuntimeEnvironment.getApplication();
    /**
     * Every controller built through open() is collected here so that stopTheAlarm can destroy it.
     */
    private final java.util.List<ActivityController<?>> screens = new java.util.ArrayList<>();

    private <T extends Activity> ActivityController<T> open(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        screens.add(c);
        return c;
    }

    /** One PanicState a process: the last test's one (its loop and requests) must not run on in this one. */
    private void dropTheLastPanicState() {
        // The previous instance's pending handler work and its queued requests, which are tagged
        // with its lock object, are cancelled before the reference is cleared. getInstance then
        // builds a fresh PanicState.
        PanicState last = PanicState.instance;
        if (last != null) {
            last.mainHandler.removeCallbacksAndMessages(null);
            RequestQueueHolder.getRequestQueue(app).cancelAll(last.lock);
        }
        // PanicNotifier's handler is static, so its callbacks would otherwise run into the next
        // test.
        PanicNotifier.handler.removeCallbacksAndMessages(null);
        PanicState.instance = null;
    }

    /** The app's alert sound, a 1 s sound that the device's player knows. */
    private DataSource alertSound() {
        // The URI has the android.resource form for R.raw.alert, so a DataSource built here
        // compares equal to the one the app's player was given.
        return DataSource.toDataSource(app, android.net.Uri.parse("android.resource://" + app.getPackageName() + "/" + R.raw.alert));
    }

    @Before
    public void freshState() throws Exception {
        // ShadowMediaPlayer only prepares data sources it has media info for. This one gets a 1000
        // ms duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(alertSound(), new ShadowMediaPlayer.MediaInfo(1000, 0));
        dropTheLastPanicState();
        PanicNotifier.overlay = null;
        BannerOverlays.banners.clear();
        // Any open request of driver 102 left over from earlier runs is stopped with the PIN 4321.
        stopOnServer("0888654321", "1357", "4321");
        shadowOf(app).grantPermissions("android.permission.ACCESS_FINE_LOCATION");
        // The simulated GPS fix is stamped with the current elapsed realtime. Its latitude,
        // 42.6977, is what the arming test expects other drivers to see.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(42.6977);
        fix.setLongitude(23.3219);
        fix.setAccuracy(10f);
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) app.getSystemService(LocationManager.class)).simulateLocation(fix);
    }

    @After
    public void stopTheAlarm() throws Exception {
        // Local broadcasts outlive a test: screens left open would still answer them.
        for (ActivityController<?> c : screens) c.pause().stop().destroy();
        dropTheLastPanicState();
        stopOnServer("0888654321", "1357", "4321");
    }

    /** Runs the main looper in 250 ms steps, with real time for the network, until the condition holds (30 s at most). */
    private static boolean await(BooleanSupplier condition) throws InterruptedException {
        // The 30 s limit comes from the real sleeps: 300 × 100 ms. Over the same rounds the looper
        // advances 300 × 250 ms = 75 s.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            Thread.sleep(100);
        }
        // The condition is checked once more after the loop, and that result is returned so
        // callers can assert on it.
        return condition.getAsBoolean();
    }

    private static Activity signIn(String phone, String password) throws InterruptedException {
        return signIn(Robolectric.buildActivity(MainActivity.class).setup(), phone, password);
    }

    private static Activity signIn(ActivityController<MainActivity> controller, String phone, String password) throws InterruptedException {
        MainActivity login = controller.get();
        ((EditText) login.findViewById(R.id.etRegistrationNumber)).setText(phone);
        ((EditText) login.findViewById(R.id.etPartnerNumber)).setText(password);
        // The view with id editCityName acts as the submit button. The sign-in counts as done once
        // the login screen starts another activity.
        login.findViewById(R.id.editCityName).performClick();
        assertTrue("no sign-in", await(() -> shadowOf(login).peekNextStartedActivity() != null));
        return login;
    }

    /** One panic.php call as the given driver (the other party, outside the app under test). */
    private static JSONObject server(String token, JSONObject body) throws Exception {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(BackendConfig.API + "panic.php").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        c.setRequestProperty("Authorization", "Bearer " + token);
        c.getOutputStream().write(body.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
        // Error replies are read from the error stream as well, so a refusal comes back as JSON
        // instead of an exception.
        java.io.InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        return new JSONObject(new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8));
    }

    private static String token(String phone, String password) throws Exception {
        // Each call signs in afresh by form POST and returns the token field of the reply.
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(BackendConfig.API + "login_driver.php").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.getOutputStream().write(("phone=" + phone + "&password=" + password).getBytes());
        return new JSONObject(new String(c.getInputStream().readAllBytes())).getString("token");
    }

    private static void stopOnServer(String phone, String password, String pin) throws Exception {
        String token = token(phone, password);
        // sync reports the caller's open request under own. Stopping it needs both its request_id
        // and the PIN.
        JSONObject own = server(token, new JSONObject().put("action", "sync")).optJSONObject("own");
        if (own != null) server(token, new JSONObject().put("action", "stop").put("request_id", own.getString("request_id")).put("pin", pin));
    }

    /** Driver 102 raises an alarm from another device at 42.70, 23.32 and keeps it until it is active. */
    private static String armElsewhere() throws Exception {
        String token = token("0888654321", "1357"), id = java.util.UUID.randomUUID().toString();
        // expires_at is in Unix seconds, 120 s from now.
        server(token, new JSONObject().put("action", "arm").put("request_id", id).put("latitude", 42.70).put("longitude", 23.32)
                .put("expires_at", System.currentTimeMillis() / 1000 + 120));
        server(token, new JSONObject().put("action", "confirm").put("request_id", id));
        // Polls sync every 250 ms for up to 15 s until the own request is active. Confirmed
        // requests turn active about 5 s later, so this leaves a margin. The token is returned
        // even if the deadline passes.
        long until = System.currentTimeMillis() + 15_000;
        while (!"active".equals(server(token, new JSONObject().put("action", "sync")).getJSONObject("own").optString("state"))
                && System.currentTimeMillis() < until) Thread.sleep(250);
        return token;
    }

    private static android.view.View find(android.view.View v, String text) {
        // Uses exact text equality, not containment, so a keypad key "1" cannot match a longer
        // label.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                android.view.View found = find(((android.view.ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private Notification notification(String tag, int id) {
        for (android.service.notification.StatusBarNotification n : app.getSystemService(NotificationManager.class).getActiveNotifications()) {
            // Objects.equals lets a null tag match notifications that were posted without a tag.
            if (n.getId() == id && java.util.Objects.equals(tag, n.getTag())) return n.getNotification();
        }
        return null;
    }

    @Test
    public void arming_sendsArmThenConfirm_andTheOwnNotificationOpensTheStopScreen() throws Exception {
        signIn("0888654321", "1357");
        PanicActivateActivity screen = open(PanicActivateActivity.class, null).get();
        screen.binding.actionButton.performClick();
        // Pressing arm records the pending request in prefs at once, before any reply.
        assertFalse(screen.panicState.prefs.getString("arm", "").isEmpty());
        // The arm reply clears the flag; the server only turns the request active if confirm came before pause_until.
        assertTrue(await(() -> screen.confirmDialog != null));
        assertTrue(screen.panicState.prefs.getString("arm", "").isEmpty());
        assertTrue(await(() -> screen.panicState.getOwnRequest() != null
                && "active".equals(screen.panicState.getOwnRequest().optString("state"))));
        // The driver's own alarm is notification 899999 with no tag. While active, its title reads
        // ПАУЗА.
        Notification own = notification(null, 899999);
        assertNotNull(own);
        assertEquals("ПАУЗА", own.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(PanicStopActivity.class.getName(), shadowOf(own.contentIntent).getSavedIntent().getComponent().getClassName());
        // The other drivers see it where the fix put it.
        JSONObject seen = server(token("0888123456", "2468"), new JSONObject().put("action", "sync")).getJSONArray("alerts").getJSONObject(0);
        // The other driver sees the location from the simulated fix, which shows the app sent its
        // own position.
        assertEquals(42.6977, seen.getDouble("latitude"), 1e-6);
    }

    @Test
    public void stopping_refusesAWrongPin_andTheRightPinStopsTheAlarm() throws Exception {
        String other = armElsewhere();
        signIn("0888654321", "1357");
        PanicStopActivity screen = open(PanicStopActivity.class, null).get();
        // The stop screen waits for a sync to report the request as active before the keypad is
        // used.
        assertTrue(await(() -> screen.panicState.isActive()));
        for (String key : new String[]{"1", "1", "1", "1", "✓"}) find(screen.binding, key).performClick();
        // Idling lets the wrong-PIN result reach the status label.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Грешен ПИН. Опитай отново.", screen.binding.statusLabel.getText().toString());
        // The server still has the request active, so a wrong PIN never ends the alarm.
        assertEquals("active", server(other, new JSONObject().put("action", "sync")).getJSONObject("own").getString("state"));

        for (String key : new String[]{"4", "3", "2", "1", "✓"}) find(screen.binding, key).performClick();
        // The correct PIN closes the request on the server, finishes the screen and removes
        // notification 899999.
        assertTrue(await(screen::isFinishing));
        assertEquals("closed", server(other, new JSONObject().put("action", "sync")).getJSONObject("own").getString("state"));
        assertNull(notification(null, 899999));
    }

    @Test
    public void anotherDriversAlarm_showsTheOverlayWithSound_isAcknowledged_andOpensTheMapOnIt() throws Exception {
        armElsewhere();
        ShadowSettings.setCanDrawOverlays(true);
        Activity login = signIn("0888123456", "2468");
        Activity welcome = open(WelcomeActivity.class, shadowOf(login).getNextStartedActivity()).get();
        assertTrue("no overlay", await(() -> PanicNotifier.overlay != null));
        TextView name = PanicNotifier.overlay.findViewById(R.id.panic_name);
        assertEquals("Мария Георгиева", name.getText().toString());
        // The shared alarm player must have been given the alert sound registered in freshState.
        assertEquals("no alert sound", alertSound(), shadowOf(ApiErrorHelper.alarmPlayer).getDataSource());
        String id = PanicNotifier.activeId;
        PanicState state = PanicState.getInstance(app);
        // The shown_ flag marks the alarm as already presented, so it is not shown again.
        assertTrue(state.prefs.getBoolean("shown_" + id, false));
        String me = token("0888123456", "2468");
        // notify false on the server means this driver's acknowledgement was recorded.
        assertFalse("not acknowledged", server(me, new JSONObject().put("action", "sync")).getJSONArray("alerts").getJSONObject(0).getBoolean("notify"));

        PanicNotifier.overlay.findViewById(R.id.panic_panel).performClick();
        assertNull(PanicNotifier.overlay);
        Intent map = shadowOf(app).getNextStartedActivity();
        // The map intent may be started from the application or from the welcome screen, so both
        // are checked.
        if (map == null) map = shadowOf(welcome).getNextStartedActivity();
        assertEquals(Map.class.getName(), map.getComponent().getClassName());
        assertEquals(id, map.getStringExtra("panic_id"));

        PanicMapActivity panicMap = open(PanicMapActivity.class,
                new Intent(app, PanicMapActivity.class).putExtra("panic_id", id)).get();
        assertTrue(await(() -> panicMap.panicOverlay != null && panicMap.panicOverlay.panics.containsKey(id)));
        // The map's point sits at the armed location, 42.70, not at the local fix.
        org.maplibre.geojson.Feature point = panicMap.panicOverlay.panicSource.querySourceFeatures(null).get(0);
        assertEquals(42.70, ((org.maplibre.geojson.Point) point.geometry()).latitude(), 1e-6);
        assertNotNull(find(panicMap.mapView, "Мария Георгиева · maria\n359888654321\nŠkoda Octavia\nCB1234AB"));
    }

    @Test
    public void withoutOverlayPermission_theAlarmIsANotificationThatOpensTheMap() throws Exception {
        armElsewhere();
        signIn("0888123456", "2468");
        PanicState state = PanicState.getInstance(app);
        // This waits both for the alert to arrive and for its shown_ flag, so the notification has
        // been posted by the time it is looked up.
        assertTrue(await(() -> state.getAlerts().length() == 1 && state.prefs.getBoolean("shown_" + state.getAlerts().optJSONObject(0).optString("id"), false)));
        String id = state.getAlerts().optJSONObject(0).optString("id");
        assertNull(PanicNotifier.overlay);
        // The notification uses tag panic_v1 and the alert id parsed as an int, so this test needs
        // a numeric id.
        Notification alert = notification("panic_v1", Integer.parseInt(id));
        assertNotNull(alert);
        assertEquals("ACME - PANIC ON", alert.extras.getString(Notification.EXTRA_TITLE));
        // CATEGORY_ALARM and the alert sound make the notification stand in for the overlay the
        // app cannot draw.
        assertEquals(Notification.CATEGORY_ALARM, alert.category);
        Intent map = shadowOf(alert.contentIntent).getSavedIntent();
        assertEquals(Map.class.getName(), map.getComponent().getClassName());
        assertEquals(id, map.getStringExtra("panic_id"));
        assertEquals("no alert sound", alertSound(), shadowOf(ApiErrorHelper.alarmPlayer).getDataSource());
    }

    @Test
    public void theRefreshLoop_pollsWhileAScreenIsInFront_andKeepsPollingForAnOpenRequest() throws Exception {
        ActivityController<MainActivity> login = Robolectric.buildActivity(MainActivity.class).setup();
        // The login controller is kept so it can be paused and stopped afterwards.
        signIn(login, "0888654321", "1357");
        PanicState state = PanicState.getInstance(app);
        // syncElapsedMs > 0 shows the loop has synced at least once while a screen was in front.
        assertTrue(await(() -> state.syncElapsedMs > 0));
        login.pause().stop();
        // With no screen in front and no open request, the loop winds down, and active turns
        // false.
        assertTrue("still polling in the background", await(() -> !state.active));

        armElsewhere();
        ActivityController<WelcomeActivity> home = Robolectric.buildActivity(WelcomeActivity.class).setup();
        // A screen in front starts the loop again, and it picks up the request armed elsewhere.
        assertTrue(await(() -> state.getOwnRequest() != null && "active".equals(state.getOwnRequest().optString("state"))));
        home.pause().stop();
        long synced = state.syncElapsedMs;
        // With the home screen stopped, later syncs still happen because the driver's own request
        // stays open.
        assertTrue("no poll for the open request", await(() -> state.syncElapsedMs > synced));
        assertTrue(state.active);
    }

    @Test
    public void aStopQueuedWithTheArm_goesFirst_soTheArmNeverReachesTheServer() throws Exception {
        signIn("0888654321", "1357");
        PanicStopActivity stop = open(PanicStopActivity.class, null).get();
        PanicActivateActivity arm = open(PanicActivateActivity.class, null).get();
        // Waits for a settled start, with one sync done and nothing in flight, so the arm press is
        // what queues the first request.
        assertTrue(await(() -> arm.panicState.syncElapsedMs > 0 && !arm.panicState.requestPending));
        arm.binding.actionButton.performClick();
        String armed = arm.panicState.prefs.getString("arm", "");
        // The two screens share one PanicState, so stopping from one also affects the arm queued
        // by the other.
        stop.binding.actionButton.performClick();
        assertTrue(arm.panicState.isStopped());
        // The stop is handled before the arm; afterwards both flags are cleared and nothing is
        // pending.
        assertTrue(await(() -> !arm.panicState.isStopped() && !arm.panicState.hasArmed() && !arm.panicState.requestPending));
        JSONObject onServer = server(token("0888654321", "1357"), new JSONObject().put("action", "sync")).optJSONObject("own");
        // The server has either no request for the driver or a different one, never the locally
        // armed request id.
        assertTrue(onServer == null || !armed.equals(onServer.optString("request_id")));
    }
}
