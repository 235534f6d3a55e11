package com.example.taxipro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;


import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Taxi stands against the stand-in backend (backend/Stands, seeded from backend-seed.json: stands
 * 811-816 in София with queues of other drivers), with LocationService as menu starts it, fed GPS
 * fixes through ShadowLocationManager: the stand list, favourite stands and the zone screens.
 */
@RunWith(BackendTestRunner.class)
public class StandsTest {
    private Application app;

    @Rule
    public final TestName test = new TestName();

    /**
     * Every test body therefore starts signed in with LocationService running, and no test signs
     * in on its own.
     */
    @Before
    public void signInAndStartTheService() throws Exception {
        // A driver of its own: the stand queues and favourites on the shared backend stay with these
        // tests; the delivery test's driver (112) works in DELIVERY mode.
        signIn(test.getMethodName().startsWith("delivery") ? "0888000112" : "0888000116", "1357");
    }

    /** Signs in through the login screen and starts LocationService as menu does. */
    private void signIn(String phone, String password) throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Granted before login and the service start, so the service can take location updates and
        // post its notification without a runtime prompt.
        shadowOf(app).grantPermissions("android.permission.ACCESS_FINE_LOCATION", "android.permission.POST_NOTIFICATIONS");
        MainActivity login = Device.submitLogin(phone, password);
        // Waits up to 400 pumps of 25 ms, about 10 s, until the login screen starts its next
        // activity, which shows the sign-in reply has landed. On timeout it goes on, and the later
        // assertions fail instead.
        for (int i = 0; i < 400 && shadowOf(login).getNextStartedActivity() == null; i++) Device.pump(25);
        // Setting up menu runs its startup, which queues the LocationService start intent that the
        // next line takes from the shadow application.
        Robolectric.buildActivity(menu.class).setup();
        // Robolectric does not run a started service by itself, so the queued intent is used to
        // build the service, create it and deliver one start command.
        Robolectric.buildService(LocationService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
    }

    /**
     * Searches depth-first and returns the first TextView whose text equals the given text
     * exactly, or null if there is none. Callers take its parent to reach the whole row.
     */
    private static View findText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = findText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The stand-in backend's answer to a GET, with the app's session. */
    private static JSONObject get(String endpoint) throws Exception {
        // Calls the backend directly, outside the app's own network code, so the server's state is
        // checked apart from what the screens show.
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(BackendConfig.API + endpoint).openConnection();
        // Reuses the token from sign-in, so the server answers for the same driver as the app.
        c.setRequestProperty("Authorization", "Bearer " + ApiSecrets.token);
        // Reads the whole body as UTF-8 and parses it as one JSON object; any other reply throws.
        return new JSONObject(new String(c.getInputStream().readAllBytes(), "UTF-8"));
    }

    private StandListActivity openStandList() throws InterruptedException {
        // Setup runs create, start and resume. The 1500 ms pump then gives the first stand-list
        // request time to return.
        StandListActivity list = Robolectric.buildActivity(StandListActivity.class).setup().get();
        Device.pump(1500);
        return list;
    }

    @Test
    public void theListShowsTheNearbyStandsWithTheirQueuesAndTheHeaderTheDriversPlace() throws Exception {
        // Given before the screen opens, so the service already has a position when the first
        // request goes out.
        Device.fix(42.6880, 23.3200);
        Device.pump(1000);
        StandListActivity list = openStandList();
        View decor = list.getWindow().getDecorView();
        // The row is reached through the stand name's parent view. Child 1 holds the distance and
        // child 2 the queue length, as the assertions read them.
        View ndk = (View) findText(decor, "НДК").getParent();
        assertEquals("378 м", ((TextView) ((ViewGroup) ndk).getChildAt(1)).getText().toString());
        View serdika = (View) findText(decor, "Сердика").getParent();
        assertEquals("3", ((TextView) ((ViewGroup) serdika).getChildAt(2)).getText().toString());
        // Background colours are compared as packed ARGB ints, so the two rows are shown to be
        // coloured differently.
        assertEquals(-12648448, ((ColorDrawable) serdika.getBackground()).getColor());
        assertEquals(-15848704, ((ColorDrawable) ndk.getBackground()).getColor());
        // Before any check-in the header shows no place in a queue.
        assertEquals("0/0", text(list, R.id.countText));

        // The driver drives onto Сердика: the service checks in, the next poll shows the place in its queue.
        Device.fix(42.6975, 23.3212);
        // 6500 ms covers both the service's check-in and the list's next poll.
        Device.pump(6500);
        assertEquals("Сердика", text(list, R.id.cityText));
        // Сердика showed 3 drivers in its queue. Checking in makes this driver the fourth of 4, so
        // the header reads "4/4".
        assertEquals("4/4", text(list, R.id.countText));
        Device.fix(42.6880, 23.3200);
        Device.pump(1500);
        // Asking the server about Сердика's own coordinates proves the check-out happened on the
        // backend and not only on screen.
        assertTrue("checked out", get("zones_stand_list.php?lat=42.6975&lng=23.3212").isNull("current_stand"));
    }

    @Test
    public void pressAndHoldAsksForTheMetersPasswordAndTheButtonsAct() throws Exception {
        Device.fix(42.6880, 23.3200);
        StandListActivity list = openStandList();
        View stands = list.findViewById(R.id.standList);
        // A lone ACTION_DOWN with no UP, followed by a 2100 ms pump, holds the press long enough
        // to fire the press-and-hold handling.
        stands.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 50, 0));
        Device.pump(2100);
        android.app.Dialog gate = ShadowDialog.getLatestDialog();
        assertTrue(gate.isShowing());
        assertNotNull(findText(gate.getWindow().getDecorView(), "АКТИВИРАНЕ НА АПАРАТА"));
        // The stand meter stays hidden while the password gate is showing.
        assertFalse(list.standMeterVisible);
        gate.dismiss();

        list.findViewById(R.id.opensettings).performClick();
        assertEquals(SignalActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
        list.findViewById(R.id.settings_button).performClick();
        assertTrue(list.isFinishing());
    }

    @Test
    public void aReplyForAFixOver1000mFromTheCurrentOneIsDropped() throws Exception {
        Device.fix(42.6880, 23.3200);
        StandListActivity list = openStandList();
        // The candidate position the reply will be tied to, taken before the driver moves.
        LocationState asked = LocationService.getActiveCandidate(list);
        JSONObject reply = get("zones_stand_list.php?lat=42.6880&lng=23.3200");
        // 0.02° of latitude is about 2.2 km north, well over the 1000 m limit.
        Device.fix(42.7080, 23.3200);
        Device.pump(100);
        // A callback holding the old candidate drops the reply: the header shows the refreshing
        // text and no stands load.
        new StandListCallback(list, list.stateVersion, asked, list.buildCacheKey()).onResponse(reply);
        assertEquals(list.refreshingText(), text(list, R.id.cityText));
        assertEquals(0, list.stands.size());
        // The same reply tied to the current candidate is accepted, one stand per entry of its
        // zones array.
        new StandListCallback(list, list.stateVersion, LocationService.getActiveCandidate(list), list.buildCacheKey()).onResponse(reply);
        assertEquals(reply.getJSONArray("zones").length(), list.stands.size());
    }

    @Test
    public void deliveryModeHidesTheStands() throws Exception {
        Device.fix(42.6880, 23.3200);
        StandListActivity list = openStandList();
        // The 6000 ms pump lets the app learn that this driver works in DELIVERY mode.
        Device.pump(6000);
        assertEquals(View.INVISIBLE, list.findViewById(R.id.standList).getVisibility());
        assertEquals(View.INVISIBLE, list.findViewById(R.id.countText).getVisibility());
        assertEquals(0, list.stands.size());
    }

    private FavoriteStandsActivity openFavorites() throws InterruptedException {
        FavoriteStandsActivity fav = Robolectric.buildActivity(FavoriteStandsActivity.class).setup().get();
        // Waits up to 800 pumps of 25 ms, about 20 s, for the catalogue to load.
        for (int i = 0; i < 800 && !fav.dataReady; i++) Device.pump(25);
        return fav;
    }

    @Test
    public void aDriverKeepsAtMostFiveFavouriteStandsWhichTheListStars() throws Exception {
        // The profile's region lands while the catalogue loads: the reply to the old query is
        // dropped and the screen asks again.
        app.getSharedPreferences("driver_prefs", 0).edit().putString("state", "").commit();
        FavoriteStandsActivity fav = Robolectric.buildActivity(FavoriteStandsActivity.class).setup().get();
        app.getSharedPreferences("driver_prefs", 0).edit().putString("state", "София-град").commit();
        // The refresh that the change posts runs first (the catalogue may have landed already).
        Device.pump(25);
        for (int i = 0; i < 800 && !fav.dataReady; i++) Device.pump(25);
        // The screen's message is the assertion text, so a failure shows why the catalogue held
        // other than the six seeded stands.
        assertEquals(fav.messageView.getText().toString(), 6, fav.standsList.getCount());
        // Clicks all six stands; the sixth click must be refused.
        for (int i = 0; i < 6; i++) fav.standsList.performItemClick(null, i, 0);
        assertEquals(5, fav.standsList.getCheckedItemCount());
        assertFalse("a sixth favourite", fav.standsList.isItemChecked(5));
        assertEquals("Изберете до 5 стоянки (5/5).", fav.messageView.getText().toString());
        fav.saveButton.performClick();
        // Saving finishes the screen only once the server has accepted the favourites.
        for (int i = 0; i < 800 && !fav.isFinishing(); i++) Device.pump(25);
        assertEquals(fav.messageView.getText().toString(), Activity.RESULT_OK, shadowOf(fav).getResultCode());
        JSONArray stands = get("stand_favorites.php").getJSONArray("stands");
        assertEquals(5, stands.getJSONObject(4).getInt("favorite_position"));
        // The sixth stand, which was never kept, has favourite_position 0.
        assertEquals(0, stands.getJSONObject(5).getInt("favorite_position"));

        Device.fix(42.6880, 23.3200);
        StandListActivity list = openStandList();
        // The stand list marks a favourite by putting "★ " before its name.
        assertNotNull(findText(list.getWindow().getDecorView(), "★ НДК"));
    }

    @Test
    public void aSaveForAnotherCityIsAnsweredScopeChangedAndTheScreenLoadsAgainOnRetry() throws Exception {
        FavoriteStandsActivity fav = openFavorites();
        // Once the profile refresh that the screen's start sent has landed, the device's region
        // becomes another than the server's: the screen loads again for it.
        for (int i = 0; i < 800 && AppVersionReporter.pendingReport != null; i++) Device.pump(25);
        // Both region and city are changed in one commit, so the reload sees them together.
        app.getSharedPreferences("driver_prefs", 0).edit().putString("state", "Варна").putString("city", "Варна").commit();
        Device.pump(25);
        for (int i = 0; i < 800 && !fav.dataReady; i++) Device.pump(25);
        fav.standsList.performItemClick(null, 0, 0);
        // The save is sent for Варна while the server still holds the driver's own city, so the
        // server answers that the scope changed.
        fav.saveButton.performClick();
        // (The app's next profile refresh brings the server's city back and the screen reloads.)
        for (int i = 0; i < 800 && fav.busy; i++) Device.pump(25);
        assertFalse(fav.isFinishing());
        assertEquals("Профилът е променен. Обнови стоянките.", fav.messageView.getText().toString());
        // On a scope change the screen empties its list and enables retry instead of finishing.
        assertEquals(0, fav.standsList.getCount());
        assertTrue(fav.retryButton.isEnabled());
        fav.retryButton.performClick();
        for (int i = 0; i < 800 && !fav.dataReady; i++) Device.pump(25);
        // Retry reloads for the server's city, which the profile refresh has brought back, so the
        // six stands return.
        assertEquals(6, fav.standsList.getCount());
    }

    /**
     * setClass makes the given intent explicit for this activity and keeps its extras: lat, lng
     * and radius for a new zone, or zone_id for an edit.
     */
    private ZoneCreateDetailsActivity details(Intent extras) {
        return Robolectric.buildActivity(ZoneCreateDetailsActivity.class,
                extras.setClass(app, ZoneCreateDetailsActivity.class)).setup().get();
    }

    private ZoneListActivity zoneList() throws InterruptedException {
        ZoneListActivity list = Robolectric.buildActivity(ZoneListActivity.class).setup().get();
        // Gives the zone list's load time to return.
        Device.pump(1000);
        return list;
    }

    /** Fills in a new zone's name, region and municipality and saves it. */
    private ZoneCreateDetailsActivity create(String name, double lat, double lng) throws InterruptedException {
        // The radius extra of 25 is what the list later shows as "(25m)".
        ZoneCreateDetailsActivity d = details(new Intent().putExtra("lat", lat).putExtra("lng", lng).putExtra("radius", 25));
        d.nameInput.setText(name);
        d.typeSpinner.setSelection(3);
        // Runs the work that the type selection posted before the subtype is picked.
        shadowOf(Looper.getMainLooper()).idle();
        d.subtypeSpinner.setSelection(1);
        // The plus button saves. The 1500 ms pump lets the save reply land, and a successful save
        // finishes the screen.
        d.findViewById(R.id.zdPlusButton).performClick();
        Device.pump(1500);
        return d;
    }

    @Test
    public void aZoneIsCreatedListedEditedAndDeleted() throws Exception {
        assertTrue(create("Тестова зона", 42.7200, 23.3500).isFinishing());
        ZoneListActivity list = zoneList();
        // List entries read "name (radius m)"; indexOf gives -1 when the zone is missing.
        int row = list.items.indexOf("Тестова зона (25m)");
        assertTrue(row >= 0);

        // extras runs parallel to items and holds each zone's id.
        ZoneCreateDetailsActivity edit = details(new Intent().putExtra("zone_id", (Integer) list.extras.get(row)));
        // Gives the edit screen time to load the zone it is editing.
        Device.pump(1000);
        assertEquals("Тестова зона", edit.nameInput.getText().toString());
        assertEquals("25", edit.radiusInput.getText().toString());
        edit.nameInput.setText("Зона 2");
        edit.radiusInput.setText("40");
        edit.findViewById(R.id.zdPlusButton).performClick();
        Device.pump(1500);
        assertTrue(edit.isFinishing());

        list = zoneList();
        row = list.items.indexOf("Зона 2 (40m)");
        assertTrue(row >= 0);
        ListView rows = list.findViewById(R.id.zonesList);
        // Calls the long-click listener directly, then takes the confirmation it shows.
        rows.getOnItemLongClickListener().onItemLongClick(rows, null, row, 0);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Изтриване?", shadowOf(confirm).getTitle().toString());
        // Confirming deletes the zone. The pump lets the delete and the list refresh finish.
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Device.pump(1500);
        assertFalse(list.items.contains("Зона 2 (40m)"));
    }

    @Test
    public void aZoneTooCloseToAnotherIsNotSavedAndTheScreenStaysOpen() throws Exception {
        ZoneCreateDetailsActivity d = create("До НДК", 42.6848, 23.3190);
        assertFalse(d.isFinishing());
        // Checks every entry at once through the list's string form.
        assertFalse(zoneList().items.toString().contains("До НДК"));
    }
}
