/*
 * Signs in through the login screen, opens the Map activity under Robolectric and checks what
 * reaches the MapLibre camera, the style's GeoJSON sources, its markers, dialogs and toasts. Each
 * test signs in first, then calls open(), which returns only once the map and its style exist,
 * because features() and every camera read dereference map.mapLibre and its style. Positions go in
 * through Device.fix() and are consumed by idling the main looper, and await() alternates looper
 * time with real sleeps so background requests can land. The tests share the application's
 * SharedPreferences and the static BatteryMonitor.levelIndex, which the last test puts back in a
 * finally block.
 */
package com.example.taxipro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.maplibre.android.style.sources.GeoJsonSource;
import org.maplibre.geojson.Feature;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The map screen against the stand-in backend, whose seed (src/test/resources/backend-seed.json)
 * holds signals and road events near Varna and fixed cameras across the country.
 */
@RunWith(BackendTestRunner.class)
public class MapTest {
    /**
     * Position used as the car's location; camera targets are compared against it with a 1e-4
     * tolerance.
     */
    private static final double VARNA_LAT = 43.2141, VARNA_LON = 27.9147;

    private static void signIn(String phone, String password) throws InterruptedException {
        MainActivity login = Device.submitLogin(phone, password);
        Intent[] next = new Intent[1];
        // getNextStartedActivity() removes the intent from the queue, so the lambda keeps the
        // first non-null result in next[0]; without that, a later poll would return null again and
        // await() would time out.
        await(() -> (next[0] = next[0] != null ? next[0] : shadowOf(login).getNextStartedActivity()) != null);
    }

    /** Runs the main looper (its clock too) while background requests finish, until the condition holds. */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        // At most 200 rounds, each giving 50 ms of looper clock and 25 ms of real time: about 10 s
        // of simulated time and 5 s of wall time before giving up. The sleep lets worker threads
        // progress, and idleFor runs delayed posts that have come due.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(25);
        }
        // One last idle runs whatever the final round posted, so a condition met just at the limit
        // still passes.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", condition.getAsBoolean());
    }

    private static Map open(Intent intent) throws InterruptedException {
        // Granted before setup() so the permission is already in place during the lifecycle calls
        // that setup() runs.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.ACCESS_FINE_LOCATION");
        Map map = Robolectric.buildActivity(Map.class, intent).setup().get();
        // mapLibre and its style appear asynchronously, and callers read both right away.
        await(() -> map.mapLibre != null && map.mapLibre.getStyle() != null);
        return map;
    }

    private static void fix(double lat, double lon) {
        Device.fix(lat, lon);
        // Runs the main-looper work that consumes the new position, so the test can assert on it
        // straight after.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void drag(android.view.View view) {
        // Each row is {action, y}, with x fixed at 100: the pointer goes down at y 100 and moves
        // to 160 and then 220, 120 px in all, and the test expects that to end following.
        int[][] path = {{android.view.MotionEvent.ACTION_DOWN, 100}, {android.view.MotionEvent.ACTION_MOVE, 160},
                {android.view.MotionEvent.ACTION_MOVE, 220}, {android.view.MotionEvent.ACTION_UP, 220}};
        // obtain(downTime, eventTime, action, x, y, metaState), with both times 0.
        for (int[] step : path) view.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, step[0], 100, step[1], 0));
    }

    private static List<Feature> features(Map map, String source) {
        // Assumes the named source exists and is a GeoJsonSource; a null filter asks for every
        // feature in the source.
        return ((GeoJsonSource) map.mapLibre.getStyle().getSource(source)).querySourceFeatures(null);
    }

    private static List<String> strings(List<Feature> features, String property) {
        List<String> out = new ArrayList<>();
        for (Feature f : features) out.add(f.getStringProperty(property));
        return out;
    }

    /**
     * Depth-first and in pre-order, so a parent's text comes before its children's; Buttons count
     * too, since they extend TextView.
     */
    private static List<String> texts(android.view.View v) {
        List<String> out = new ArrayList<>();
        if (v instanceof android.widget.TextView) out.add(((android.widget.TextView) v).getText().toString());
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) out.addAll(texts(((android.view.ViewGroup) v).getChildAt(i)));
        }
        return out;
    }

    @Test
    public void theMapOpensAtTheStoredViewWithTheRolesZoomAndBackClosesIt() throws Exception {
        signIn("0888123456", "2468");
        // Coordinates and zoom are stored as the raw bits of doubles, so the map has to read them
        // back as long bits; commit() writes them synchronously, before the activity opens.
        RuntimeEnvironment.getApplication().getSharedPreferences("local_user_map_view", 0).edit()
                .putLong("latitude", Double.doubleToLongBits(42.5)).putLong("longitude", Double.doubleToLongBits(25.0))
                .putLong("zoom", Double.doubleToLongBits(16.5)).commit();
        // The stored zoom of 16.5 is above the role's range, so the camera shows 14.0 while
        // keeping the stored target.
        Map map = open(new Intent());
        assertEquals(42.5, map.mapLibre.getCameraPosition().target.getLatitude(), 1e-6);
        assertEquals(25.0, map.mapLibre.getCameraPosition().target.getLongitude(), 1e-6);
        // A USER may zoom 10 to 14.
        assertEquals(14.0, map.mapLibre.getCameraPosition().zoom, 1e-6);
        // A click on that view is expected to finish the activity.
        map.findViewById(2131296464).performClick();
        assertTrue(map.isFinishing());
    }

    @Test
    public void aFedFixMovesTheCarAndTheFollowButtonFollowsItAgainAfterADrag() throws Exception {
        signIn("0888123456", "2468");
        Map map = open(new Intent());
        fix(VARNA_LAT, VARNA_LON);
        // The car source holds exactly one feature once the position lands, and by default the
        // camera is centred on it.
        await(() -> features(map, "taxipro-car-source").size() == 1);
        assertEquals(VARNA_LAT, map.mapLibre.getCameraPosition().target.getLatitude(), 1e-4);

        // Fixes come at most every 500 ms; a drag stops following.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        drag(map.mapView);
        assertFalse(map.cameraFollowing);
        // Kept so the test can show that the next position leaves the camera where the drag put
        // it.
        double dragged = map.mapLibre.getCameraPosition().target.getLatitude();
        fix(VARNA_LAT + 0.01, VARNA_LON);
        // Two seconds of looper time is well past the update interval, so the car moves; the
        // camera, no longer following, must keep its target to within 1e-9.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        org.maplibre.geojson.Point car = (org.maplibre.geojson.Point) features(map, "taxipro-car-source").get(0).geometry();
        assertEquals(VARNA_LAT + 0.01, car.latitude(), 1e-4);
        assertEquals(dragged, map.mapLibre.getCameraPosition().target.getLatitude(), 1e-9);

        // A click on that view turns following back on and centres the camera on the car's newest
        // position.
        map.findViewById(2131296467).performClick();
        assertTrue(map.cameraFollowing);
        assertEquals(VARNA_LAT + 0.01, map.mapLibre.getCameraPosition().target.getLatitude(), 1e-4);
    }

    @Test
    public void theMapCoveredByAnotherScreenAndShownAgainMovesTheCarWithTheNextFix() throws Exception {
        signIn("0888123456", "2468");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.ACCESS_FINE_LOCATION");
        ActivityController<Map> screen = Robolectric.buildActivity(Map.class, new Intent()).setup();
        Map map = screen.get();
        await(() -> map.mapLibre != null && map.mapLibre.getStyle() != null);
        // Covers and shows the screen again; the assertion below fails if the map stops getting
        // positions after this cycle.
        screen.pause().stop().restart().resume();
        fix(VARNA_LAT, VARNA_LON);
        await(() -> features(map, "taxipro-car-source").size() == 1);
        assertEquals(VARNA_LAT, map.mapLibre.getCameraPosition().target.getLatitude(), 1e-4);
    }

    @Test
    public void signalsNearTheCarShowAsFeaturesWithoutUnknownAndBlockedTypes() throws Exception {
        signIn("0888123456", "2468");
        Map map = open(new Intent());
        fix(VARNA_LAT, VARNA_LON);
        // Signals are loaded around the car's position, so the test waits until the source is no
        // longer empty.
        await(() -> !features(map, "taxipro-signals-source").isEmpty());
        // "floot" is read as flood; "sos" has no icon and is dropped.
        assertEquals(Arrays.asList("signal-police", "signal-flood"), strings(features(map, "taxipro-signals-source"), "icon"));

        // A driver without the "signals_1" feature sees no outgoing types such as police.
        map.getSharedPreferences("driver_prefs", 0).edit()
                .putString("access_settings", "{\"capability.TAXI.signals_1\":\"false\"}").commit();
        // sendBroadcastSync delivers on the calling thread, so the source can be read right away
        // without idling the looper.
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(map)
                .sendBroadcastSync(new Intent("com.example.taxipro.ACCESS_PAUSE_CHANGED"));
        assertEquals(Arrays.asList("flood"), strings(features(map, "taxipro-signals-source"), "type"));
    }

    @Test
    public void fixedCamerasLoadThroughSplitBoxesAsCameraFeatures() throws Exception {
        signIn("0888123456", "2468");
        Map map = open(new Intent());
        // Five cameras are expected, but only four distinct icons are listed, and containsAll
        // ignores order and repeats.
        await(() -> features(map, "taxipro-fixed-camera-source").size() == 5);
        // The inactive cameras are left out; each kind gets its icon.
        List<String> icons = strings(features(map, "taxipro-fixed-camera-source"), "icon");
        assertTrue(icons.toString(), icons.containsAll(Arrays.asList(
                "fixed-camera-sign-50", "axis-fixed-camera", "legacy-fixed-camera", "fixed-camera-sign-80")));
    }

    @Test
    public void aProDriverLoadsRoadEventsAsMarkersATapShowsOneAndASecondLoadWaits() throws Exception {
        // A different seeded account from the other tests; this one is the driver whose road
        // events load.
        signIn("0888000103", "1357");
        Map map = open(new Intent());
        fix(VARNA_LAT, VARNA_LON);
        MapController api = map.mapController;
        // That click starts the events request; the wait ends once the loading dialog has been
        // cleared and events exist.
        map.findViewById(2131296461).performClick();
        await(() -> api.loadingDialog == null && !api.events.isEmpty());
        // Road works and the closure near the car; the HGV-only works and the lane closure are left out.
        List<String> ids = new ArrayList<>();
        for (ApiRoadData.Event e : api.events) ids.add(e.kind + ":" + e.id);
        // Order matters: the events are compared as kind:id in the order the controller keeps
        // them.
        assertEquals(Arrays.asList("Maintenance:M1", "ClosedRoads:C1"), ids);
        assertFalse(map.mapLibre.getMarkers().isEmpty());

        // Close in, the works have their own marker; a tap on it shows the event.
        map.mapLibre.moveCamera(org.maplibre.android.camera.CameraUpdateFactory.newLatLngZoom(
                new org.maplibre.android.geometry.LatLng(api.events.get(0).lat, api.events.get(0).lon), 15));
        // Half a second of looper time lets the camera move and the marker layout settle before
        // the point is projected.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        android.graphics.PointF at = map.mapLibre.getProjection().toScreenLocation(
                new org.maplibre.android.geometry.LatLng(api.events.get(0).lat, api.events.get(0).lon));
        for (int action : new int[]{android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP}) {
            // A bare down/up pair forms a tap, aimed 5 px above the event's projected screen
            // point.
            map.mapView.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, action, at.x, at.y - 5, 0));
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("ПЪТЕН РЕМОНТ"));

        // A second request made straight after the first loads nothing and shows this toast
        // instead.
        api.requestEvents();
        assertEquals("Следващо обновяване след 15 минути от последното зареждане.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRouteOpensInRouteModeAndAPanicOpensWithFollowingOff() throws Exception {
        signIn("0888123456", "2468");
        List<RoutePoint> points = Arrays.asList(new RoutePoint(43.2141, 27.9147), new RoutePoint(43.2000, 27.8800));
        // saveRouteCache returns a key, and the activity gets the route back through the
        // api_road_route extra.
        String key = RouteSessionHolder.saveRouteCache(RuntimeEnvironment.getApplication(),
                new DestinationItem("r1", 3500, 420, points, points.get(1)), "Летище Варна");
        Map route = open(new Intent().putExtra("api_road_route", key));
        assertNotNull(route.mapLibre.getStyle().getLayer("api-selected-route-line"));
        assertEquals("Waze", route.findViewById(2131296467).getContentDescription());
        // Route mode opens with following off, and that view's content description changes from
        // its usual one.
        assertFalse(route.cameraFollowing);

        // A panic_id extra opens the map on that panic: the overlay selects "7" and following
        // stays off.
        Map panic = open(new Intent().putExtra("panic_id", "7"));
        assertFalse(panic.cameraFollowing);
        assertEquals("7", panic.panicOverlay.selectedId);
    }

    @Test
    public void theCameraNoticeShowsOnceAndADimmedScreenGetsTheDarkMap() throws Exception {
        signIn("0888123456", "2468");
        Map first = open(new Intent());
        // The test's locale is English.
        assertTrue(texts(first.getWindow().getDecorView()).contains("FIXED SPEED CAMERAS"));
        // A second open in the same test no longer shows the notice, so the first showing has to
        // be remembered across activities.
        Map second = open(new Intent());
        assertFalse(texts(second.getWindow().getDecorView()).contains("FIXED SPEED CAMERAS"));

        // levelIndex is static, so it is put back in finally even when an assertion fails; with 1
        // set, the style's background layer takes the dark colour.
        BatteryMonitor.levelIndex = 1;
        try {
            Map dimmed = open(new Intent());
            assertEquals("#141a22", ((org.maplibre.android.style.layers.BackgroundLayer)
                    dimmed.mapLibre.getStyle().getLayer("background")).getBackgroundColor().value);
        } finally {
            BatteryMonitor.levelIndex = 0;
        }
    }
}
