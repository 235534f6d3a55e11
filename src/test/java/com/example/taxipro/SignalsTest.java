/*
 * Exercises the road-signal screens under Robolectric after a common sign-in that also grants fine
 * location. The helpers chain: report sets a position fix, opens the first picker and builds
 * whichever report screen the chosen button started; submit taps that screen's send button and
 * waits for the status dialog, whose content description carries the status text; signalsAt asks
 * get_signal.php and keeps only signals at exactly the given point, which is why the tests use
 * distinct coordinates. Tests also set app state directly, such as SessionGate.state,
 * ReportDialogActivity.verifier, the application's position and BannerOverlays, to create zones,
 * an offline queue or a missing fix. Many steps advance the main looper by 1100 ms so delayed
 * closes and screen changes run.
 */
package com.example.taxipro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Road signals: the two pickers, the report screens against the stand-in backend (add_signal.php,
 * get_signal.php), the map, and the alert's votes (signal_vote.php).
 */
@RunWith(BackendTestRunner.class)
public class SignalsTest {

    @Before
    public void signIn() throws Exception {
        MainActivity login = Device.submitLogin("0888123456", "2468");
        // Waits until the login has started its next screen, so each test begins signed in.
        Device.await(() -> shadowOf(login).getNextStartedActivity() != null);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.ACCESS_FINE_LOCATION");
    }

    /** Clicks a button of a screen and returns the screen it opens. */
    private static Intent click(Activity screen, int button) {
        screen.findViewById(button).performClick();
        // Runs the handlers the click posted before the next started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(screen).getNextStartedActivity();
    }

    /** The report screen that the first picker's button opens, after a fix at lat, lon. */
    @SuppressWarnings("unchecked")
    private static ReportDialogActivity report(double lat, double lon, int button) throws Exception {
        Device.fix(lat, lon);
        SignalActivity picker = Robolectric.buildActivity(SignalActivity.class).setup().get();
        Intent intent = click(picker, button);
        // The unchecked cast relies on the picker buttons used here opening a ReportDialogActivity
        // subclass.
        Class<? extends ReportDialogActivity> screen =
                (Class<? extends ReportDialogActivity>) Class.forName(intent.getComponent().getClassName());
        // Built with the started intent so the report screen receives the picker's extras.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The status dialog's text once the server answered the submit. */
    private static String submit(ReportDialogActivity screen) throws InterruptedException {
        // Clears earlier dialogs so the wait below can only match the dialog this submit shows.
        ShadowDialog.reset();
        screen.findViewById(screen.getCloseButtonId()).performClick();
        Device.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // The status is read from the content description of the dialog's root view.
        return String.valueOf(content(ShadowDialog.getLatestDialog()).getContentDescription());
    }

    /** The view a dialog shows. */
    private static View content(Dialog dialog) {
        // The first child of android.R.id.content is the view the dialog was given as its content.
        return ((android.view.ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** The signals that the server holds at exactly this point (get_signal.php). */
    private static ArrayList<JSONObject> signalsAt(double lat, double lon) throws Exception {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(
                BackendConfig.API + "get_signal.php?latitude=" + lat + "&longitude=" + lon).openConnection();
        // The request carries the signed-in session token as a bearer header.
        c.setRequestProperty("Authorization", "Bearer " + ApiSecrets.token);
        JSONArray around = new JSONObject(new String(c.getInputStream().readAllBytes(), "UTF-8")).getJSONArray("signals");
        ArrayList<JSONObject> at = new ArrayList<>();
        for (int i = 0; i < around.length(); i++) {
            JSONObject signal = around.getJSONObject(i);
            // Exact double comparison keeps only signals at this point, so a nearby report from
            // another step, such as 42.6021 against 42.6001, is not counted.
            if (signal.getDouble("latitude") == lat && signal.getDouble("longitude") == lon) at.add(signal);
        }
        return at;
    }

    @Test
    public void eachPickerButtonOpensItsReportScreenAndTheNoticeShowsOnce() {
        SignalActivity first = Robolectric.buildActivity(SignalActivity.class).setup().get();
        // Idling lets the picker show its one-time notice dialog.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue("the one-time notice", notice != null && notice.isShowing());
        assertEquals("Камера за скорост", first.findViewById(R.id.buttonWithFire).getContentDescription());
        // Parallel arrays: the button at index i must open the class at the same index, so the
        // last button opens the second picker.
        int[] ids = {R.id.buttonWithFire, R.id.buttonWithDanger, R.id.buttonWithWater, R.id.buttonWithLightning,
                R.id.buttonWithCar, R.id.buttonWithSled, R.id.buttonDAI};
        Class<?>[] opens = {SignalRadar.class, SignalPtp.class, SignalDai.class, SignalPolice.class,
                SignalDanger.class, SignalDaiMove.class, SignalActivity2.class};
        for (int i = 0; i < ids.length; i++) {
            // Every button after the first gets a new picker, because a click may start a screen
            // or finish the picker.
            SignalActivity picker = i == 0 ? first : Robolectric.buildActivity(SignalActivity.class).setup().get();
            assertEquals(opens[i].getName(), click(picker, ids[i]).getComponent().getClassName());
        }
        // Second picker's buttons, from a way back to the first picker to the help screen.
        int[] ids2 = {R.id.buttonAccident, R.id.buttonWithDAI, R.id.buttonWithPTP, R.id.buttonWithRoad,
                R.id.buttonWithCamera, R.id.buttonWithPolice, R.id.buttonWithBan, R.id.buttonWithPropellerHelicopter};
        Class<?>[] opens2 = {SignalActivity.class, SignalClosed.class, SignalPojar.class, SignalRepair.class,
                SignalFlood.class, SignalHail.class, SignalStrike.class, HelpSignals.class};
        for (int i = 0; i < ids2.length; i++) {
            SignalActivity2 second = Robolectric.buildActivity(SignalActivity2.class).setup().get();
            assertEquals("Информация за сигналите", second.findViewById(R.id.buttonWithPropellerHelicopter).getContentDescription());
            assertEquals(opens2[i].getName(), click(second, ids2[i]).getComponent().getClassName());
        }
        // A tap on the notice acknowledges it; it does not show again.
        ShadowDialog.reset();
        // Tapping the dialog's content view is what acknowledges the notice.
        content(notice).performClick();
        // The acknowledgement is stored under acknowledged_version in its own preferences file.
        assertEquals(142, first.getSharedPreferences("signals_install_notice", 0).getInt("acknowledged_version", 0));
        Robolectric.buildActivity(SignalActivity2.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // After the reset, a new picker that showed no dialog leaves the latest dialog null.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void aDisabledSignalGroupClosesItsScreensAndItsButton() {
        SignalActivity picker = Robolectric.buildActivity(SignalActivity.class).setup().get();
        // The driver's record as the app stores it (no looper runs in between, so no refresh overwrites it).
        android.content.SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("driver_prefs", 0);
        // The capability value is the string "false", not a JSON boolean, inside the stored
        // access_settings.
        prefs.edit().putString("access_settings", "{\"capability.TAXI.signals_2\":\"false\"}").commit();
        picker.findViewById(R.id.buttonDAI).performClick();
        // The second picker belongs to the disabled group, so nothing starts and a toast explains
        // why.
        assertNull("no screen of group 2", shadowOf(picker).getNextStartedActivity());
        assertEquals("Функцията е изключена за този профил.", ShadowToast.getTextOfLatestToast());
        picker.findViewById(R.id.buttonWithLightning).performClick();
        assertEquals("group 1 stays", SignalPolice.class.getName(), shadowOf(picker).getNextStartedActivity().getComponent().getClassName());
        org.robolectric.android.controller.ActivityController<SignalFlood> flood = Robolectric.buildActivity(SignalFlood.class).create().start();
        // Written again after create and start, so the check made on resume sees the disabled
        // group.
        prefs.edit().putString("access_settings", "{\"capability.TAXI.signals_2\":\"false\"}").commit();
        assertTrue(flood.resume().get().isFinishing());
    }

    @Test
    public void twoReportsReachTheServerAndShowOnTheMap() throws Exception {
        // Two different report types at two points; the moving check comes from the sled button.
        ReportDialogActivity police = report(42.6001, 23.2001, R.id.buttonWithLightning);
        assertEquals("Сигналът е публикуван", submit(police));
        ReportDialogActivity moving = report(42.6021, 23.2041, R.id.buttonWithSled);
        assertEquals("Сигналът е публикуван", submit(moving));
        // 1100 ms of looper time lets both screens run their delayed close.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1100));
        assertTrue("the screen closes after the status", police.isFinishing() && moving.isFinishing());

        assertEquals("police", signalsAt(42.6001, 23.2001).get(0).getString("type"));
        assertEquals("DAImov", signalsAt(42.6021, 23.2041).get(0).getString("type"));

        // The app's shared client may still pool connections from earlier tests that the backend has since
        // closed; with its retries off the map's first fetches would fail on them.
        ConfigDefaults.DEFAULT_CONFIG.connectionPool().evictAll();
        // The map draws both, the moving DAI check under its normalised type.
        org.robolectric.android.controller.ActivityController<Map> map = Robolectric.buildActivity(Map.class).setup();
        // The map is given time to fetch; the server's type DAImov must appear lowercased as
        // daimov.
        Device.await(() -> onMap(map.get(), 42.6001, 23.2001, "police") && onMap(map.get(), 42.6021, 23.2041, "daimov"));
        // Stops the map so its fetches do not run into later tests.
        map.pause().stop().destroy();
    }

    /**
     * Scans the map's signal features for a point at exactly these coordinates with exactly this
     * type property.
     */
    private static boolean onMap(Map map, double lat, double lon, String type) {
        for (Object o : map.signalList) {
            org.maplibre.geojson.Feature f = (org.maplibre.geojson.Feature) o;
            org.maplibre.geojson.Point p = (org.maplibre.geojson.Point) f.geometry();
            if (p.latitude() == lat && p.longitude() == lon && type.equals(f.getStringProperty("type"))) return true;
        }
        return false;
    }

    @Test
    public void aRepeatIsADuplicateAndAReportWithoutPositionOrSubmitIsNotSent() throws Exception {
        assertEquals("Сигналът е публикуван", submit(report(42.6101, 23.2101, R.id.buttonWithCar)));
        // The same report again: the server answers duplicate; the screen shows it and closes.
        ReportDialogActivity again = report(42.6101, 23.2101, R.id.buttonWithCar);
        // The server refuses the same type at the same point as a duplicate, and the screen shows
        // the not-confirmed status.
        assertEquals("Сигналът не е потвърден", submit(again));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1100));
        assertTrue(again.isFinishing());
        // Only the first report was stored.
        assertEquals(1, signalsAt(42.6101, 23.2101).size());

        // No fix: nothing is sent and the button stays on.
        GlobalClass app = (GlobalClass) RuntimeEnvironment.getApplication();
        ReportDialogActivity blind = Robolectric.buildActivity(SignalDanger.class).setup().get();
        // Zeroing the application's position after setup leaves the screen with no fix at submit
        // time.
        app.latitude = 0;
        app.longitude = 0;
        ShadowDialog.reset();
        blind.findViewById(blind.getCloseButtonId()).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // No request was built, the send button was not disabled and no status dialog appeared.
        assertNull(blind.reportRequest);
        assertTrue(blind.findViewById(blind.getCloseButtonId()).isEnabled());
        assertNull(ShadowDialog.getLatestDialog());

        // Back without a submit: "not confirmed", then the picker.
        blind.findViewById(blind.getBackButtonId()).performClick();
        // Going back without a submit still shows the not-confirmed status before the picker
        // opens.
        assertEquals("Сигналът не е потвърден", String.valueOf(content(ShadowDialog.getLatestDialog()).getContentDescription()));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1100));
        assertEquals(SignalActivity.class.getName(), shadowOf(blind).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aLostConnectionKeepsTheReportForARetryWithTheSameRequest() throws Exception {
        ReportDialogActivity report = report(42.6501, 23.2501, R.id.buttonWithCar);
        com.android.volley.RequestQueue online = ReportDialogActivity.verifier;
        // The device has no connection for the first try.
        com.android.volley.RequestQueue offline = new com.android.volley.RequestQueue(new com.android.volley.toolbox.NoCache(),
                request -> { throw new com.android.volley.NoConnectionError(); }, 1,
                new com.android.volley.ExecutorDelivery(new android.os.Handler(Looper.getMainLooper())));
        offline.start();
        // The report screen sends through this static queue, so swapping it takes the device
        // offline for one try.
        ReportDialogActivity.verifier = offline;
        assertEquals("Сигналът не е потвърден", submit(report));
        assertEquals("Няма връзка. Опитай отново със същия сигнал.", ShadowToast.getTextOfLatestToast());
        // The built request is kept to check that the retry sends the same one.
        String request = report.reportRequest;
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1100));
        offline.stop();
        // Stops the offline queue and puts the online one back before the retry.
        ReportDialogActivity.verifier = online;
        // After a lost connection the screen stays open for a retry instead of closing.
        assertFalse(report.isFinishing());
        assertEquals("Сигналът е публикуван", submit(report));
        assertEquals(request, report.reportRequest);
        // The retry stored exactly one signal.
        assertEquals(1, signalsAt(42.6501, 23.2501).size());
    }

    @Test
    public void aCameraReportTakesItsZoneAndAZoneTheServerDoesNotKnowIsDropped() throws Exception {
        // Before the zones load the camera is reported at the fix itself.
        ReportDialogActivity camera = report(42.6201, 23.2201, R.id.buttonWithFire);
        // Waits for a recent fix so the camera report uses the position set by report.
        Device.await(() -> SessionGate.isRecentFix(camera));
        assertEquals("Сигналът е публикуван", submit(camera));
        assertEquals("camera", signalsAt(42.6201, 23.2201).get(0).getString("type"));

        // A zone that the server no longer has: the request and the zone are dropped.
        ReportDialogActivity zoned = report(42.6301, 23.2301, R.id.buttonWithFire);
        Device.await(() -> SessionGate.isRecentFix(zoned));
        ArrayList<SignalPoint> zones = new ArrayList<>();
        // A zone at the report's own point under an id the server does not hold.
        zones.add(new SignalPoint(77, 42.6301, 23.2301, 300));
        // The shared zone state is changed under the SessionGate class lock.
        synchronized (SessionGate.class) {
            SessionGate.state.updateSignals(zones, SystemClock.elapsedRealtime());
        }
        ShadowDialog.reset();
        assertEquals("Сигналът не е потвърден", submit(zoned));
        assertNull(zoned.reportRequest);
        // The refusal clears both the request and the chosen zone, and marks the zones as not
        // loaded so they are fetched again.
        assertEquals(-1, zoned.reportZone);
        assertFalse(SessionGate.state.loaded);
    }

    @Test
    public void helpAndTheBubbleScreenLeadWhereTheirButtonsSay() {
        HelpSignals help = Robolectric.buildActivity(HelpSignals.class).setup().get();
        assertFalse(help.isFinishing());
        BalonFast bubble = Robolectric.buildActivity(BalonFast.class).setup().get();
        // The bubble screen finishes after opening the menu, so a new one is built for the second
        // button.
        assertEquals(menu.class.getName(), click(bubble, R.id.balonMenu).getComponent().getClassName());
        assertTrue(bubble.isFinishing());
        bubble = Robolectric.buildActivity(BalonFast.class).setup().get();
        assertEquals(SignalActivity.class.getName(), click(bubble, R.id.balonSignals).getComponent().getClassName());
    }

    @Test
    public void theFloatingChoosersSignalsOpenTheSignalsThenAfterSignOutTheMenu() {
        FloatingChoiceActivity chooser = Robolectric.buildActivity(FloatingChoiceActivity.class).setup().get();
        assertEquals(SignalActivity.class.getName(), click(chooser, R.id.balonSignals).getComponent().getClassName());
        assertTrue(chooser.isFinishing());
        // After sign-out the same button leads to the menu instead of the signals.
        SessionUtils.logout(chooser);
        chooser = Robolectric.buildActivity(FloatingChoiceActivity.class).setup().get();
        assertEquals(menu.class.getName(), click(chooser, R.id.balonSignals).getComponent().getClassName());
    }

    /**
     * Opens an alert for the given signal id and type at a fixed point, which is where the seeded
     * signal lies.
     */
    private static SignalAlertActivity alert(int id, String type) {
        return Robolectric.buildActivity(SignalAlertActivity.class, new Intent()
                .putExtra("id", id).putExtra("type", type).putExtra("lat", 42.5048).putExtra("lon", 27.4626)).setup().get();
    }

    @Test
    public void aVoteReachesTheServerAndClosesTheAlert_enoughRejectsRemoveTheSignal() throws Exception {
        SignalAlertActivity alert = alert(9001, "danger");
        assertEquals("Опасност", alert.titleView.getText().toString());
        // Dismissing the alert sends a reject vote and closes it once the server answers.
        alert.dismissButton.performClick();
        Device.await(alert::isFinishing);
        // Two drivers had rejected the seeded signal; this third reject removes it.
        assertEquals(0, signalsAt(42.5048, 27.4626).size());

        ReportDialogActivity report = report(42.6401, 23.2401, R.id.buttonWithCar);
        assertEquals("Сигналът е публикуван", submit(report));
        // The alert targets the id the server gave the new report.
        SignalAlertActivity confirm = alert(signalsAt(42.6401, 23.2401).get(0).getInt("id"), "danger");
        confirm.acceptButton.performClick();
        Device.await(confirm::isFinishing);
        // One accept vote raises the stored confirm count to 1.
        assertEquals(1, signalsAt(42.6401, 23.2401).get(0).getInt("confirm_count"));
    }

    @Test
    public void theAlertSwitchesBetweenFarAndNearAndShowsTheDistance() {
        SignalAlertActivity alert = alert(1, "camera");
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(alert);
        // sendBroadcastSync delivers at once, so each check sees the switch without idling the
        // looper.
        lbm.sendBroadcastSync(new Intent("com.example.taxipro.ACTION_SIGNAL_MODE").putExtra("mode", "NEAR"));
        assertEquals(View.VISIBLE, alert.noticeLayout.getVisibility());
        assertEquals("Потвърди сигнал (~50 м)", alert.titleView.getText().toString());
        lbm.sendBroadcastSync(new Intent("com.example.taxipro.ACTION_SIGNAL_MODE").putExtra("mode", "FAR"));
        assertEquals(View.GONE, alert.noticeLayout.getVisibility());
        lbm.sendBroadcastSync(new Intent("com.example.taxipro.UPDATE_DISTANCE").putExtra("distance", 12.6f));
        // The distance is rounded to whole metres: 12.6 shows as 13.
        assertEquals("13 m", alert.distanceView.getText().toString());
        lbm.sendBroadcastSync(new Intent("com.example.taxipro.ACTION_SIGNAL_MODE").putExtra("mode", "CLOSE"));
        // The CLOSE mode finishes the alert.
        assertTrue(alert.isFinishing());
    }

    @Test
    public void theLockScreenBannerHostTakesTheBannersAndHandsThemBackOnUnlock() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        android.view.WindowManager wm = (android.view.WindowManager) app.getSystemService("window");
        View banner = new View(app);
        // The banner is first shown through BannerOverlays in its own overlay window.
        BannerOverlays.show(app, wm, banner, new android.view.WindowManager.LayoutParams(100, 100, 2038, 0, -3));
        org.robolectric.android.controller.ActivityController<SignalBannerActivity> host =
                Robolectric.buildActivity(SignalBannerActivity.class).setup();
        // The lock-screen host takes the banner into its overlayView.
        assertTrue(banner.getParent() == host.get().overlayView);
        // The user-present broadcast, delivered by idling, makes the host finish.
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(host.get().isFinishing());
        host.destroy();
        // Destroying the host puts the banner back into its overlay window.
        assertTrue("back in its overlay window", BannerOverlays.banners.get(banner).attached);
        // Removes the banner so it does not carry into later tests.
        BannerOverlays.hide(wm, banner);
    }
}
