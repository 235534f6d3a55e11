/*
 * Runs the app's location service as a foreground service fed by simulated GPS locations, then
 * checks its overlays, notifications and backend state. Before each test the TAXI driver signs in
 * and menu is built so that it starts the service. The intent menu started is used to create the
 * service and deliver one start command, and after each test the service is destroyed. drive sends
 * one location with a speed and pumps the looper for 1.5 s so the service's requests and timers
 * complete. overlays filters the window manager's views to this test's application. Some tests
 * query the backend directly with the app's session token to see what the service posted.
 */
package com.example.taxipro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * LocationService as menu starts it for the seeded TAXI driver, fed with GPS fixes through
 * ShadowLocationManager along a drive east on latitude 42.69 past the seed's data (by longitude):
 * danger signal 23.31, fixed camera 701 to verify 23.325 (50 km/h), stand 801 23.34 (80 m),
 * camera zone 601 23.36 (300 m, 60 km/h), live camera 703 23.38 (50 km/h), fixed camera 702 to
 * verify 23.40 (limit unknown), mobile camera signal 23.42 (50 km/h).
 */
@RunWith(BackendTestRunner.class)
public class LocationServiceTest {
    private Application app;
    private org.robolectric.android.controller.ServiceController<LocationService> controller;
    private LocationService service;

    @Before
    public void signInAndStart() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Location and notification permissions, overlay drawing and a media duration of 2000 ms
        // let the service start, show overlay windows and play its warning sound.
        shadowOf(app).grantPermissions("android.permission.ACCESS_FINE_LOCATION", "android.permission.POST_NOTIFICATIONS");
        ShadowSettings.setCanDrawOverlays(true);
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(2000, 0));
        MainActivity login = Device.submitLogin("0888123456", "2468");
        // Pumps up to 400 rounds of 25 ms until login starts its next activity, which shows that
        // its reply has arrived; the intent itself is not used.
        for (int i = 0; i < 400 && shadowOf(login).getNextStartedActivity() == null; i++) Device.pump(25);
        // Building menu starts the service, and getNextStartedService returns that intent.
        Robolectric.buildActivity(menu.class).setup();
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull("menu did not start the service", started);
        // startCommand(0, 1) means no flags and start id 1.
        controller = Robolectric.buildService(LocationService.class, started).create().startCommand(0, 1);
        service = controller.get();
    }

    @After
    public void stop() {
        controller.destroy();
    }

    private void drive(double lng, float kmh) throws InterruptedException {
        drive(42.69, lng, kmh);
    }

    /**
     * Speed is given in km/h and stored in m/s, so 40 km/h becomes about 11.1 m/s. Both timestamps
     * are taken now, and the 1.5 s pump lets the service handle the location.
     */
    private void drive(double lat, double lng, float kmh) throws InterruptedException {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setAccuracy(5f);
        fix.setSpeed(kmh / 3.6f);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        Device.pump(1500);
    }

    private List<View> overlays(Class<?> kind) {
        List<View> out = new ArrayList<>();
        for (View v : ((ShadowWindowManagerImpl) shadowOf((WindowManager) app.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
            // Views of earlier tests' applications are left out.
            if (kind.isInstance(v) && v.getContext().getApplicationContext() == app) out.add(v);
        }
        return out;
    }

    /**
     * Unlike a contains search, the whole text or the whole content description must equal text.
     */
    private static View findText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())
                || text.equals(String.valueOf(v.getContentDescription()))) return v;
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                View found = findText(((android.view.ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The stand-in backend's answer to one of the app's GETs, with the app's session. */
    private static JSONObject get(String endpoint) throws Exception {
        return send(endpoint, null, ApiSecrets.token);
    }

    /** The stand-in backend's answer to a GET, or to a POST of the form, with the given session. */
    private static JSONObject send(String endpoint, String form, String token) throws Exception {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(BackendConfig.API + endpoint).openConnection();
        if (token != null) c.setRequestProperty("Authorization", "Bearer " + token);
        if (form != null) {
            c.setDoOutput(true);
            c.getOutputStream().write(form.getBytes("UTF-8"));
        }
        return new JSONObject(new String(c.getInputStream().readAllBytes(), "UTF-8"));
    }

    /** A stored journey (as Waze navigation from the price list saves it) on a straight route of 21 points. */
    private void journey(double lat0, double lng0, double lat1, double lng1, String name) throws Exception {
        // Point i lies i/20 of the way, so a 0.1° journey has steps of 0.005°. The length passed
        // is the straight distance between the ends, and the destination is the last point.
        ArrayList<RoutePoint> route = new ArrayList<>();
        for (int i = 0; i <= 20; i++) route.add(new RoutePoint(lat0 + (lat1 - lat0) * i / 20, lng0 + (lng1 - lng0) * i / 20));
        float[] meters = new float[1];
        Location.distanceBetween(lat0, lng0, lat1, lng1, meters);
        DriverJourneyUtils.saveJourney(app, new DestinationItem("r1", (long) meters[0], 600, route, route.get(20)), name);
    }

    /** The content description of each overlay window's sign of the journey card, or of the road-event banner. */
    private List<String> signs() {
        // Keeps each overlay whose first child, or whose own view, is a SpeedSignView, prefixed
        // with the overlay's class name: FrameLayout for the journey card and SpeedSignView for
        // the road banner.
        List<String> out = new ArrayList<>();
        for (View v : overlays(View.class)) {
            View sign = v instanceof android.view.ViewGroup ? ((android.view.ViewGroup) v).getChildAt(0) : v;
            if (sign instanceof SpeedSignView) out.add(v.getClass().getSimpleName() + ": " + sign.getContentDescription());
        }
        return out;
    }

    @Test
    public void theServiceShowsItsNotificationBroadcastsFixesAndRestartsWhenSwipedAway() throws Exception {
        // The foreground notification has id 1 and opens menu. A location at 23.30 is broadcast as
        // LOC_UPDATE and copied to GlobalClass, and removing the task schedules an alarm whose
        // operation starts LocationService again.
        assertEquals(1, shadowOf(service).getLastForegroundNotificationId());
        Notification shown = shadowOf(service).getLastForegroundNotification();
        assertEquals("TaxiPro проследява местоположението", shadowOf(shown).getContentTitle().toString());
        assertEquals(menu.class.getName(), shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
        List<Intent> updates = new ArrayList<>();
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(app).registerReceiver(
                new android.content.BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        updates.add(intent);
                    }
                }, new android.content.IntentFilter("com.example.taxipro.LOC_UPDATE"));
        drive(23.30, 40);
        assertEquals(23.30, updates.get(0).getDoubleExtra("lon", 0), 1e-9);
        assertEquals(23.30, ((GlobalClass) app).longitude, 1e-9);

        service.onTaskRemoved(new Intent());
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        assertEquals(LocationService.class.getName(), shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation)
                .getSavedIntent().getComponent().getClassName());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aStoredSignalAheadRaisesItsNearAlertUntilItIsClosed() throws Exception {
        // Two locations set the heading east. At 23.308 the car is 0.002° (about 164 m) short of
        // the signal at 23.31 and no alert shows; at 23.3096, about 33 m short, one does.
        drive(23.300, 40);
        Device.pump(1500);
        drive(23.308, 40);
        assertTrue("an alert 160 m before the signal", overlays(SignalOverlayView.class).isEmpty());
        drive(23.3096, 40);
        assertEquals(1, overlays(SignalOverlayView.class).size());
        View alert = overlays(SignalOverlayView.class).get(0);
        assertNotNull(findText(alert, "ДА — ОПАСНОСТ е там"));
        // Its artwork is drawn behind the buttons, up to the corners.
        Bitmap drawn = Bitmap.createBitmap(alert.getWidth(), alert.getHeight(), Bitmap.Config.ARGB_8888);
        alert.draw(new Canvas(drawn));
        assertEquals(0xFF, Color.alpha(drawn.getPixel(0, 0)));
        // A pause change closes every alert until the next fix (LocationServiceReceiver 8)...
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(app)
                .sendBroadcast(new Intent("com.example.taxipro.ACCESS_PAUSE_CHANGED"));
        Device.pump(100);
        assertTrue(overlays(SignalOverlayView.class).isEmpty());
        drive(23.3097, 40);
        assertEquals(1, overlays(SignalOverlayView.class).size());
        // ...one closed from outside (1) stays closed while the driver is still there.
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(app)
                .sendBroadcast(new Intent("com.example.taxipro.NEAR_ALERT_FORCE_CLOSE"));
        Device.pump(100);
        assertTrue(overlays(SignalOverlayView.class).isEmpty());
        // Still beside the signal, the force-closed alert does not reopen.
        drive(23.3098, 40);
        assertTrue(overlays(SignalOverlayView.class).isEmpty());
    }

    @Test
    public void aMobileCameraAheadShowsItsFarSignWithTheLimitAndWarnsOfTheSpeed() throws Exception {
        // At 23.418 the car is 0.002° (about 164 m) before the mobile camera at 23.42. At 60 km/h
        // against its 50 limit, the near alert's key is the camera's position to five decimals and
        // the warning player is playing.
        drive(23.410, 60);
        Device.pump(1500);
        drive(23.418, 60);
        List<View> signs = overlays(SpeedSignView.class);
        assertEquals(1, signs.size());
        assertTrue(signs.get(0).getContentDescription().toString().matches("МОБИЛЕН РАДАР, \\d+ метра, ограничение 50 километра в час"));
        // 60 km/h at a 50 limit: the warning sound plays.
        assertEquals("camera@42.69000,23.42000", service.nearAlertState.activeKey);
        assertTrue(service.nearAlertState.player.isPlaying());
        // Closed by the driver (LocationServiceReceiver 2 / 9), it stays closed within its zone.
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(app)
                .sendBroadcast(new Intent("com.example.taxipro.SIGNAL_ALERT_CLOSED"));
        Device.pump(100);
        // 23.4185 is still within the camera's zone, so the closed sign stays closed.
        drive(23.4185, 60);
        assertTrue(overlays(SpeedSignView.class).isEmpty());
    }

    @Test
    public void camerasToVerifyOneAfterAnotherEachShowTheirCardWhoseAnswerIsPosted() throws Exception {
        // West to 701, then east to 702: both within 5 km of where the cameras were fetched, so
        // the camera list is not fetched again in between.
        drive(23.355, 40);
        Device.pump(1500);
        drive(23.327, 40);
        List<View> cards = overlays(CameraActivationView.class);
        assertEquals(1, cards.size());
        assertEquals("164м", ((CameraActivationView) cards.get(0)).frame.label);
        // Only the first candidate near 23.3 is read; its needs_verification is true before the
        // answer and false after НЕ.
        assertTrue(get("get_fixed_camera_candidates.php?latitude=42.69&longitude=23.3&radius_km=30")
                .getJSONArray("cameras").getJSONObject(0).getBoolean("needs_verification"));
        findText(cards.get(0), "НЕ").performClick();
        Device.pump(1500);
        assertTrue("the answered card stays", overlays(CameraActivationView.class).isEmpty());
        assertFalse(get("get_fixed_camera_candidates.php?latitude=42.69&longitude=23.3&radius_km=30")
                .getJSONArray("cameras").getJSONObject(0).getBoolean("needs_verification"));

        // The next camera to verify (702, limit unknown) shows its card too: ДА asks the limit and posts it.
        drive(23.390, 40);
        drive(23.398, 40);
        cards = overlays(CameraActivationView.class);
        assertEquals(1, cards.size());
        View card = cards.get(0);
        findText(card, "ДА").performClick();
        EditText limit = (EditText) findText(card, "Ограничение в километри в час");
        assertNotNull("no limit form", findText(card, "ОГРАНИЧЕНИЕ (км/ч)"));
        limit.setText("5");
        findText(card, "ЗАПАЗИ").performClick();
        // 5 is outside the accepted 10 to 160 range, so ЗАПАЗИ sets an error and the card stays;
        // 60 is accepted and posted as speed_limit.
        assertEquals("Въведи ограничение от 10 до 160 км/ч", String.valueOf(limit.getError()));
        limit.setText("60");
        findText(card, "ЗАПАЗИ").performClick();
        Device.pump(1500);
        assertTrue(overlays(CameraActivationView.class).isEmpty());
        // A 1 km radius around 23.4 narrows the candidates to 702.
        JSONObject camera = get("get_fixed_camera_candidates.php?latitude=42.69&longitude=23.4&radius_km=1")
                .getJSONArray("cameras").getJSONObject(0);
        assertEquals(60, camera.getInt("speed_limit"));
        assertFalse(camera.getBoolean("needs_verification"));
    }

    @Test
    public void aLiveCameraAheadShowsItsSignWithTheDistanceUntilTheDriverLeavesIt() throws Exception {
        drive(23.370, 60);
        Device.pump(1500);
        // At 23.3785 the car is 0.0015° (about 123 m) before camera 703, so its sign shows 50 and
        // DrawerController holds 703; at 23.384, past the camera, the sign is gone.
        drive(23.3785, 60);
        List<View> signs = overlays(SpeedSignView.class);
        assertEquals(1, signs.size());
        assertEquals(50, ((SpeedSignView) signs.get(0)).limitKm);
        assertEquals(703, DrawerController.cameraId);
        drive(23.3840, 60);
        assertTrue(overlays(SpeedSignView.class).isEmpty());
    }

    @Test
    public void anActiveJourneyAsksAfterHalfAnHourWhetherTheDriverStillGoesThere() throws Exception {
        // The journey runs east along 42.69 from 23.30 to 23.40. At its start there is no
        // reminder; 31 minutes on the looper clock and one more location bring the question naming
        // the destination.
        journey(42.69, 23.30, 42.69, 23.40, "Летище София");
        drive(23.300, 40);
        assertTrue(overlays(android.widget.FrameLayout.class).stream().noneMatch(v -> findText(v, "НЕ") != null));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(31));
        drive(23.302, 40);
        View prompt = null;
        for (View v : overlays(android.widget.FrameLayout.class)) {
            if (findText(v, "Още ли шофирате към\nЛетище София?") != null) prompt = v;
        }
        assertNotNull("no reminder", prompt);
        findText(prompt, "ДА").performClick();
        Device.pump(100);
        // ДА records answered = 1 in the route_journey preferences and removes the prompt window.
        assertEquals(1, app.getSharedPreferences("route_journey", 0).getInt("answered", 0));
        assertFalse(overlays(android.widget.FrameLayout.class).contains(prompt));
    }

    @Test
    public void aSignalReportedAheadOnTheJourneysRouteRaisesItsCardWithTheDistanceAlongIt() throws Exception {
        // East along latitude 43.84 (near Ruse, where no other test reports).
        journey(43.84, 25.90, 43.84, 26.00, "Русе Изток");
        drive(43.84, 25.900, 60);
        // Waits up to 800 rounds of 25 ms for signalsSeeded.
        for (int i = 0; i < 800 && !app.getSharedPreferences("route_journey", 0).getBoolean("signalsSeeded", false); i++) Device.pump(25);
        // Another driver reports a danger 2.4 km ahead, after the journey's signals were taken as seen.
        String maria = send("login_driver.php", "phone=0888654321&password=1357", null).getString("token");
        send("add_signal.php", "type=danger&latitude=43.84&longitude=25.93&request_id=i9-journey-" + System.nanoTime(), maria);
        drive(43.84, 25.904, 60);
        // Polls until the service has queued the alert, then one more location raises the card.
        // From 25.905 to 25.93 is 0.025° at latitude 43.84, about 2 km, which the card shows as
        // 2020 метра along the route.
        for (int i = 0; i < 800 && service.cameraMonitor.pendingAlerts.isEmpty(); i++) Device.pump(25);
        drive(43.84, 25.905, 60);
        assertEquals(List.of("FrameLayout: ОПАСНОСТ, 2020 метра"), signs());
    }

    @Test
    public void aJourneyNearRoadWorksShowsTheApiBannerUntilItIsTapped() throws Exception {
        // Varna to Golden Sands passes the data file's road works M1 (43.2251, 27.9351) of api_roads.php.
        journey(43.2141, 27.9147, 43.2853, 28.0416, "Златни пясъци");
        drive(43.2176, 27.9210, 40);
        // Waits until the API road events for the journey are cached.
        for (int i = 0; i < 800 && !app.getSharedPreferences("api_road_journey_cache", 0).contains("events"); i++) Device.pump(25);
        // The journey's own card for them and the notices of Varna's signals take their turns first, 15 s each.
        for (int i = 0; i < 8 && (!BannerOverlays.banners.isEmpty()
                || !service.cameraMonitor.seenTracker.entries.containsKey("Maintenance:M1")); i++) {
            drive(43.2177, 27.9212, 40);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        }
        drive(43.2212, 27.9274, 40);
        // The distance to M1 shrinks as the car nears it: 760 m, then 380 m.
        assertEquals(List.of("SpeedSignView: ПЪТЕН РЕМОНТ, 760 метра, източник АПИ"), signs());
        drive(43.2234, 27.9312, 40);
        assertEquals(List.of("SpeedSignView: ПЪТЕН РЕМОНТ, 380 метра, източник АПИ"), signs());
        // Tapped, it is passed and stays away.
        RoadBanner.view.performClick();
        drive(43.2240, 27.9322, 40);
        assertEquals(List.of(), signs());
    }

    @Test
    public void theFloatingButtonShowsWhenMinimisedDragsBecomesTheZonesSpeedLimitAndHides() throws Exception {
        drive(23.350, 50);
        Device.pump(1500);
        menu home = Robolectric.buildActivity(menu.class).setup().get();
        // lokBtn minimises the app, which shows the floating button as one overlay.
        home.findViewById(R.id.lokBtn).performClick();
        Device.pump(100);
        assertEquals(1, overlays(ColorPicker.class).size());
        // Dragged 40 px left and 80 px down, it stays there (bubble_prefs).
        View bubble = overlays(ColorPicker.class).get(0);
        int x = service.floatingParams.x, y = service.floatingParams.y;
        long t = SystemClock.uptimeMillis();
        // Action codes 0, 2 and 1 are DOWN, MOVE and UP. Dragging from (100, 100) to (60, 180)
        // moves the button by -40 in x and +80 in y, and the new position is saved in
        // bubble_prefs.
        bubble.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, 0, 100, 100, 0));
        bubble.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, 2, 60, 180, 0));
        bubble.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 400, 1, 60, 180, 0));
        assertEquals(x - 40, app.getSharedPreferences("bubble_prefs", 0).getInt("x", 0));
        assertEquals(y + 80, app.getSharedPreferences("bubble_prefs", 0).getInt("y", 0));
        // At 23.358 the car is about 164 m from zone 601 at 23.36, inside its 300 m, so the button
        // gives way to the 60 km/h badge; at 23.366, about 490 m away, the button returns.
        drive(23.358, 50);
        assertTrue(overlays(ColorPicker.class).isEmpty());
        assertEquals("Ограничение 60 км/ч. Отвори TaxiPro",
                overlays(SpeedLimitBadgeView.class).get(0).getContentDescription().toString());
        drive(23.366, 50);
        assertEquals(1, overlays(ColorPicker.class).size());
        // Shown again, it still draws taxi_pro (cached as -1), not the base artwork.
        assertSame(ColorPicker.bitmapCache.get(-1), ((ColorPicker) overlays(ColorPicker.class).get(0)).bitmap);
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(app)
                .sendBroadcast(new Intent("com.example.taxipro.ACTION_HIDE_BUBBLE"));
        Device.pump(100);
        assertTrue(overlays(ColorPicker.class).isEmpty());
        // Size 4 is "hidden": the button does not come back.
        app.getSharedPreferences("floating", 0).edit().putInt("size", 4).commit();
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(app)
                .sendBroadcast(new Intent("com.example.taxipro.ACTION_SHOW_BUBBLE"));
        Device.pump(100);
        assertTrue(overlays(ColorPicker.class).isEmpty());
    }

    /** Stand 801 in the stand list around it (the driver's favourite stands, if any, come first). */
    private JSONObject stand801() throws Exception {
        // Searches by id rather than position, because favourite stands may come first.
        org.json.JSONArray zones = get("zones_stand_list.php?driver_id=101&lat=42.69&lng=23.34").getJSONArray("zones");
        for (int i = 0; i < zones.length(); i++) {
            if (zones.getJSONObject(i).getInt("id") == 801) return zones.getJSONObject(i);
        }
        throw new AssertionError("stand 801 not listed");
    }

    @Test
    public void aTaxiDriverEnteringAStandIsCheckedInAndLeavingItCheckedOut() throws Exception {
        // The car approaches at 40 km/h, then at 20 km/h stops 0.0004° (about 33 m) short of stand
        // 801, inside its 80 m, and is checked in at position 1. At 23.344, about 330 m beyond,
        // the stand's total is 0 and currentZoneId is null.
        drive(23.3300, 40);
        drive(23.3396, 20);
        Device.pump(1500);
        JSONObject stand = stand801();
        assertEquals(1, stand.getInt("my_position"));
        assertEquals(801, service.currentZoneId.intValue());
        drive(23.3440, 40);
        Device.pump(1500);
        stand = stand801();
        assertEquals(0, stand.getInt("total"));
        assertNull(service.currentZoneId);
    }
}
