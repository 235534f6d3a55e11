/*
 * Drives the arrivals screens end to end. Each test writes its own flight file and names it in the
 * backend.flights property. It signs driver 103 in, builds the welcome screen so the access
 * settings arrive, then opens FlightsMenuActivity and clicks through the airport boards by their
 * visible text. Views are found by searching the decor view tree for text or content description,
 * and every wait idles the main looper between real sleeps so network replies are delivered.
 * Static app state is reset before each test because it survives from one test's application to
 * the next.
 */
package com.example.taxipro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

/**
 * Airport arrivals against the stand-in backend: the boards of flights.php (BOJ) and Avinor's feed (OSL) from
 * flight data that each test writes (backend.flights, times in minutes from now), search, the favourite, and
 * the favourite's check on the alarm, which gives the landing notification and banner. Driver 103 of
 * backend-seed.json has arrivals_flight (in the access settings that the welcome screen's whoami brings).
 */
@RunWith(BackendTestRunner.class)
public class FlightsTest {
    /**
     * Three Burgas arrivals: an active flight with a codeshare whose estimate is 6 minutes after
     * its schedule, a flight already landed, and one scheduled 150 minutes ahead.
     */
    private static final String BOJ = "{\"airport\": \"BOJ\", \"flight\": \"FB852\", \"codeshares\": [\"A3852\"], \"from\": \"LHR\","
            + " \"status\": \"active\", \"departed\": -150, \"arrives\": 40, \"estimated\": 46},"
            + "{\"airport\": \"BOJ\", \"flight\": \"W64321\", \"from\": \"BUD\", \"status\": \"landed\", \"arrives\": -5, \"actual\": -8},"
            + "{\"airport\": \"BOJ\", \"flight\": \"LH1426\", \"from\": \"FRA\", \"status\": \"scheduled\", \"arrives\": 150}";
    /**
     * A temporary file per test: setUp names it in the property, and tearDown clears the property
     * and deletes the file.
     */
    private File data;

    @Before
    public void setUp() throws Exception {
        data = File.createTempFile("flights", ".json");
        System.setProperty("backend.flights", data.getPath());
        // The app's static flight state outlives one test's application.
        SessionUtils.sessionManager = null;
        FlightFeedLoader.cache = null;
        FlightRepository.flightCache.clear();
    }

    @After
    public void tearDown() {
        System.clearProperty("backend.flights");
        data.delete();
    }

    private void flights(String list, String oslStatus) throws Exception {
        flights(list, oslStatus, "{}");
    }

    /** Writes the run's flight data; refreshing: how many requests per airport get 409 flights_refreshing. */
    private void flights(String list, String oslStatus, String refreshing) throws Exception {
        // start is the current Unix second that the minute offsets count from. Each call rewrites
        // the whole file and always appends the Oslo flight SK4037, with the given status code (E
        // or A in these tests) and the Bergen name for BGO.
        Files.writeString(data.toPath(), "{\"start\": " + System.currentTimeMillis() / 1000L + ", \"refreshing\": " + refreshing
                + ", \"flights\": [" + list
                + ",{\"airport\": \"OSL\", \"id\": \"93810231\", \"flight\": \"SK4037\", \"from\": \"BGO\", \"arrives\": 35,"
                + " \"status\": \"" + oslStatus + "\", \"status_at\": 30}], \"airport_names\": {\"BGO\": \"Bergen\"}}");
    }

    /**
     * Polls up to 400 rounds of 25 ms and returns the first result that is neither null nor
     * Boolean.FALSE, so a Boolean condition counts only once it is true; on timeout it returns
     * null.
     */
    private static <T> T await(Supplier<T> found) throws InterruptedException {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T t = found.get();
            if (t != null && !Boolean.FALSE.equals(t)) return t;
            Thread.sleep(25);
        }
        return null;
    }

    /** The first view whose text or content description contains text. */
    private static View find(View v, String text) {
        // Matches with contains, so a partial label such as a flight number finds the whole button
        // text; the view is checked before its children, depth first.
        if (String.valueOf(v.getContentDescription()).contains(text)
                || v instanceof TextView && ((TextView) v).getText().toString().contains(text)) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    private static View await(SearchBaseActivity a, String text) throws InterruptedException {
        return await(() -> find(a.getWindow().getDecorView(), text));
    }

    /** The next FlightBannerActivity that the app started. */
    private static Intent bannerStarted(android.app.Application app) throws InterruptedException {
        return await(() -> {
            // Drains the started-activity queue and skips other screens until the banner turns up;
            // skipped intents are gone for later checks.
            for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null && FlightBannerActivity.class.getName().equals(i.getComponent().getClassName())) return i;
            }
            return null;
        });
    }

    /** Driver 103 signs in, then the flights screen opens on an airport's board. */
    private static SearchBaseActivity board(String airport) throws Exception {
        // Logs in, then builds WelcomeActivity from the started intent so its request runs, and
        // polls isFeatureAllowed until it is true, because the access settings arrive
        // asynchronously.
        MainActivity login = Device.submitLogin("0888777333", "3579");
        Intent welcome = await(() -> shadowOf(login).getNextStartedActivity());
        // The welcome screen's whoami brings the driver's access settings.
        Robolectric.buildActivity(WelcomeActivity.class, welcome).setup();
        assertNotNull(await(() -> CurrentActivityHolder.isFeatureAllowed(login, "arrivals_flight")));
        SearchBaseActivity flights = Robolectric.buildActivity(FlightsMenuActivity.class).setup().get();
        // If the airport label never appears, await returns null and this click fails with a
        // NullPointerException.
        await(flights, airport).performClick();
        return flights;
    }

    @Test
    public void boardsShowTheRunsFlightsForBurgasAndOsloAndSearchFindsOne() throws Exception {
        flights(BOJ, "E");
        SearchBaseActivity flights = board("БУРГАС");
        assertNotNull(await(flights, "Добави в любими FB852"));
        assertNotNull(find(flights.getWindow().getDecorView(), "Добави в любими LH1426"));
        // The codeshare A3852 is one card with FB852.
        assertNull(find(flights.getWindow().getDecorView(), "Добави в любими A3852"));

        await(flights, "ТЪРСЕНЕ НА ПОЛЕТ").performClick();
        // lh14 keeps LH1426 and drops FB852, so the filter ignores letter case; a single idle lets
        // it run.
        flights.searchPage.searchField.setText("lh14");
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(find(flights.getWindow().getDecorView(), "Добави в любими LH1426"));
        assertNull(find(flights.getWindow().getDecorView(), "Добави в любими FB852"));

        // Two back presses leave search and the Burgas board, returning to the list that shows
        // ОСЛО.
        flights.onBackPressed();
        flights.onBackPressed();
        await(flights, "ОСЛО").performClick();
        assertNotNull(await(flights, "Добави в любими SK4037"));
        // BGO's name comes from the file's airport_names and is shown in upper case.
        assertNotNull(find(flights.getWindow().getDecorView(), "BERGEN"));
    }

    @Test
    public void aFavouriteIsKeptAndALandedFlightIsRefused() throws Exception {
        flights(BOJ, "E");
        SearchBaseActivity flights = board("БУРГАС");
        await(flights, "Добави в любими FB852").performClick();
        // Favourite ids begin with airport:flight:, so the prefix check ignores whatever follows.
        assertTrue(((java.util.Set<String>) FlightAlerts.loadFavoriteIds(flights)).stream().anyMatch(id -> id.startsWith("BOJ:FB852:")));
        flights.onBackPressed();
        await(flights, "ВАЖЕН ПОЛЕТ").performClick();
        assertNotNull(await(flights, "Премахни от любими FB852"));

        flights.onBackPressed();
        await(flights, "БУРГАС").performClick();
        View landed = await(flights, "Добави в любими W64321");
        // The landed flight's button is disabled, yet the click still reaches it and only shows
        // the toast; the favourite count stays 1, for FB852 alone.
        assertFalse(landed.isEnabled());
        landed.performClick();
        assertEquals("Кацнал полет не може да се добави в ЛЮБИМИ", ShadowToast.getTextOfLatestToast());
        assertEquals(1, FlightAlerts.loadFavoriteIds(flights).size());
    }

    @Test
    public void theFavouritesChecksGiveItsNotificationAndOnTheAlarmItsLandingBanner() throws Exception {
        flights(BOJ, "E");
        // The driver has allowed the app's notifications.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.POST_NOTIFICATIONS");
        SearchBaseActivity flights = board("ОСЛО");
        await(flights, "Добави в любими SK4037").performClick();
        android.app.Application app = RuntimeEnvironment.getApplication();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The favourite's first check gives its ongoing notification with the feed's new time.
        Notification ongoing = await(() -> shadowOf(nm).getNotification("TaxiPro-favorite-flight", FlightAlerts.getNotificationId(app, "OSL:93810231")));
        assertNotNull("no notification for the favourite", ongoing);
        assertTrue(ongoing.extras.getCharSequence(Notification.EXTRA_TITLE).toString().contains("SK4037"));
        assertTrue(ongoing.extras.getCharSequence(Notification.EXTRA_TEXT).toString().contains("НОВ ЧАС"));
        // The alarm is read only after sessionManager.posted has turned false.
        await(() -> !SessionUtils.sessionManager.posted);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertNotNull("no alarm for the OSL favourite", alarm);

        // The flight lands; the feed's three-minute cache has run out when the alarm fires. The landing
        // opens the banner and ends the ongoing notification.
        flights(BOJ, "A");
        // Nulling the cache has the same effect as three minutes passing, so the alarm's check
        // reads the rewritten file with status A.
        FlightFeedLoader.cache = null;
        alarms.fireAlarm(alarm);
        Intent banner = bannerStarted(app);
        assertNotNull("no banner", banner);
        assertNull(shadowOf(nm).getNotification("TaxiPro-favorite-flight", FlightAlerts.getNotificationId(app, "OSL:93810231")));
        FlightBannerActivity poster = Robolectric.buildActivity(FlightBannerActivity.class, banner).setup().get();
        // The banner's description joins the flight number and the status label with a bullet.
        assertEquals("SK4037 • КАЦНАЛ", poster.bannerView.getContentDescription().toString());
        ((View) poster.bannerView.getParent()).performClick();
        assertTrue(poster.isFinishing());
    }

    @Test
    public void aRefreshingAirportIsAskedOnceMoreAndASecondRefreshingIsShown() throws Exception {
        // refreshing gives SOF one 409 and BOJ two. The Sofia board still shows FB458 after the
        // one retry, while Burgas's second 409 leaves the refreshing message and no flights.
        flights(BOJ + ",{\"airport\": \"SOF\", \"flight\": \"FB458\", \"from\": \"AMS\", \"status\": \"active\", \"arrives\": 75}",
                "E", "{\"SOF\": 1, \"BOJ\": 2}");
        SearchBaseActivity flights = board("СОФИЯ");
        assertNotNull(await(flights, "Добави в любими FB458"));
        flights.onBackPressed();
        await(flights, "БУРГАС").performClick();
        assertNotNull(await(flights, "Летището се обновява. Опитайте отново след малко."));
        assertNull(find(flights.getWindow().getDecorView(), "FB852"));
    }

    @Test
    public void aDivertedFlightBecomesTheFavouriteWhenThereIsNoneAndIsAnnounced() throws Exception {
        // The only Burgas flight is diverted and due in 20 minutes, and no favourite exists yet,
        // so opening the board alone starts its banner with status X, makes it the favourite and
        // posts a notification.
        flights("{\"airport\": \"BOJ\", \"flight\": \"LO641\", \"from\": \"WAW\", \"status\": \"diverted\", \"arrives\": 20}", "E");
        android.app.Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions("android.permission.POST_NOTIFICATIONS");
        SearchBaseActivity flights = board("БУРГАС");
        Intent banner = bannerStarted(app);
        assertNotNull("no banner", banner);
        assertEquals("LO641", FlightBannerActivity.readFlight(banner).plate);
        assertEquals("X", FlightBannerActivity.readFlight(banner).status);
        assertTrue(((java.util.Set<String>) FlightAlerts.loadFavoriteIds(flights)).stream().anyMatch(id -> id.startsWith("BOJ:LO641:")));
        // get(0) takes the first notification of this test's application, which the title check
        // expects to be the diversion.
        Notification diverted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertTrue(diverted.extras.getCharSequence(Notification.EXTRA_TITLE).toString().startsWith("ПРЕНАСОЧЕН • LO641"));
    }
}
