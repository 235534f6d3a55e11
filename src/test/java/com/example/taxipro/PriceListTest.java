/*
 * Drives the price-list activity under Robolectric after a real sign-in, and checks what the
 * screen shows and stores. The helpers open the list, wait for its places to load, type a query
 * and tap a row by its drawn title. The tests then check the search ordering and filtering, the
 * tariff settings' validation, the fare and route card from a simulated location, the hand-off to
 * Waze, and the permission and unroutable-address messages. Every test starts from the signed-in
 * state that signIn leaves, with no started activities pending.
 */
package com.example.taxipro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/**
 * The price list (SetingsMenu ЦЕНИ): the searchable places, the tariff settings, and the fare from the
 * road distance that the stand-in backend's routes.php computes, with Waze navigation saving the journey.
 */
@RunWith(BackendTestRunner.class)
public class PriceListTest {

    /** The first view of the activity whose text or content description holds text. */
    private static View find(Activity a, String text) {
        // Searches the whole decor view, so any view whose text or content description contains
        // the string counts, labels as well as buttons.
        ArrayList<View> views = new ArrayList<>();
        a.getWindow().getDecorView().findViewsWithText(views, text,
                View.FIND_VIEWS_WITH_TEXT | View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        // If nothing matches, this throws IndexOutOfBoundsException and the test fails at the
        // lookup rather than at a later null click.
        return views.get(0);
    }

    /** The title of each row of the list, as its adapter draws it. */
    private static List<String> rows(PriceListActivity list) {
        List<String> out = new ArrayList<>();
        // Each row is inflated afresh with a null convertView; its title is taken to be the first
        // child of the row's ViewGroup.
        for (int i = 0; i < list.adapter.getCount(); i++) {
            out.add(((TextView) ((ViewGroup) list.adapter.getView(i, null, list.placesList)).getChildAt(0)).getText().toString());
        }
        return out;
    }

    /** The price list with the places loaded and the query's places shown. */
    private static PriceListActivity open(String query) throws InterruptedException {
        PriceListActivity list = Robolectric.buildActivity(PriceListActivity.class).setup().get();
        Device.until(() -> list.loaded);
        search(list, query);
        return list;
    }

    /** Types the query and waits for its places (the list is emptied first, so it fills only with them). */
    private static void search(PriceListActivity list, String query) throws InterruptedException {
        // Clearing first stops the wait below from passing on the previous query's places before
        // the new results arrive.
        list.places.clear();
        list.searchInput.setText(query);
        Device.until(() -> !list.places.isEmpty());
    }

    private static void tap(PriceListActivity list, String row) {
        // Matches the whole title exactly, so a typo fails here with the full list of titles in
        // the message instead of clicking position -1.
        int i = rows(list).indexOf(row);
        assertTrue(row + " is not in " + rows(list), i >= 0);
        // The position doubles as the item id, and a null view is enough to trigger the list's
        // item-click listener.
        list.placesList.performItemClick(null, i, i);
    }

    @Before
    public void signIn() throws Exception {
        // Each test signs in first so that the backend calls behind the price list carry a token.
        MainActivity login = Device.submitLogin("0888123456", "2468");
        // Waits for both the token and the screen that login starts, so no navigation from the
        // login is still pending.
        Device.until(() -> ApiSecrets.hasToken() && shadowOf(login).peekNextStartedActivity() != null);
        assertTrue(ApiSecrets.hasToken());
        // Drops the activities started by the login so each test's getNextStartedActivity sees
        // only its own launches.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    }

    @Test
    public void anEmptySearchListsHomeAndFavouritesTypingFiltersByNativeAndLatinKeysAndEnglishTransliterates()
            throws Exception {
        // Seeds favourite counts before the list opens, so the empty search can show them.
        RuntimeEnvironment.getApplication().getSharedPreferences("tariff_favorites", 0).edit()
                .putLong("varna", 2L).putLong("ruse", 5L).commit();
        PriceListActivity list = open("");
        // Home comes first, then favourites by count, highest first: the count of 5 puts Ruse
        // ahead of Varna's 2.
        assertEquals(List.of("КЪМ ДОМА", "гр. Русе", "гр. Варна"), rows(list));

        search(list, "бург");
        assertEquals(List.of("гр. Бургас", "летище Бургас"), rows(list));
        // A Latin key finds only the airport, so the Latin keys are matched separately from the
        // Cyrillic names.
        search(list, "boj");
        assertEquals(List.of("летище Бургас"), rows(list));
        search(list, "slanch");
        assertEquals(List.of("к.к. Слънчев бряг"), rows(list));

        // Switching the language redraws the rows with English transliterations and changes the
        // title.
        find(list, "BG/EN").performClick();
        Device.until(() -> rows(list).get(0).endsWith("Slanchev Bryag"));
        assertEquals("PRICE LIST", list.titleView.getText().toString());
        // The chosen language is kept in taxi_tariff as 1, so it outlasts this activity.
        assertEquals(1, list.getSharedPreferences("taxi_tariff", 0).getInt("language", 0));
    }

    @Test
    public void aPlaceWithoutTariffsOpensTheTariffSettingsWhichRefuseValuesOutOfRange() throws Exception {
        PriceListActivity list = open("бург");
        tap(list, "гр. Бургас");
        IntentForResult settings = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(TariffSettingsActivity.class.getName(), settings.intent.getComponent().getClassName());

        TariffSettingsActivity editor = Robolectric.buildActivity(TariffSettingsActivity.class, settings.intent)
                .setup().get();
        View save = find(editor, "Запази");
        // Each pair must be refused: a per-km price above 2, a per-km price of 0, an initial fee
        // above 3, and a third decimal place.
        for (String[] values : new String[][] {{"2,01", "1"}, {"0", "1"}, {"1", "3,01"}, {"1,234", "1"}}) {
            editor.perKmField.setText(values[0]);
            editor.initialFeeField.setText(values[1]);
            save.performClick();
            assertFalse(values[0] + " / " + values[1], editor.isFinishing());
            // A refusal shows an error on at least one field and leaves the editor open.
            assertTrue(editor.perKmField.getError() != null || editor.initialFeeField.getError() != null);
        }
        // After the refused attempts nothing has been written, so a partial save cannot leave a
        // tariff behind.
        assertFalse(editor.getSharedPreferences("taxi_tariff", 0).contains("perKm"));

        editor.perKmField.setText("1,20");
        editor.initialFeeField.setText("3");
        save.performClick();
        assertTrue(editor.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        // The decimal comma is stored as a point with two decimals, and the fee 3 becomes 3.00.
        assertEquals("1.20", editor.getSharedPreferences("taxi_tariff", 0).getString("perKm", ""));
        assertEquals("3.00", editor.getSharedPreferences("taxi_tariff", 0).getString("initialFee", ""));

        // Leaving the settings without saving closes the price list.
        shadowOf(list).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        assertTrue(list.isFinishing());
    }

    @Test
    public void thePriceComesFromTheServersRoadDistanceAndWazeNavigationSavesTheJourney() throws Exception {
        // With a tariff already stored, tapping a place skips the settings and goes straight to
        // routing.
        RuntimeEnvironment.getApplication().getSharedPreferences("taxi_tariff", 0).edit()
                .putString("perKm", "1.20").putString("initialFee", "2.50").commit();
        // Grants the location permission and pushes a GPS fix into the shadow LocationManager, so
        // the list has an origin without asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location sofia = new Location(LocationManager.GPS_PROVIDER);
        sofia.setLatitude(42.6977);
        sofia.setLongitude(23.3219);
        sofia.setTime(System.currentTimeMillis());
        // Sets the elapsed-realtime stamp as well as the wall-clock time so the fix looks current
        // by both clocks.
        sofia.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService("location"))
                .simulateLocation(sofia);

        PriceListActivity list = open("бург");
        tap(list, "гр. Бургас");
        // routeMode turns true only once the server's distance has come back and the card has been
        // filled.
        Device.until(() -> list.routeMode);
        // Sofia to Burgas: 339.6 km as the crow flies, times the stand-in's road factor 1.3; 2.50 + 1.20/km.
        TextView[] card = list.fareCard.textViews;
        // The fare uses the distance at more precision than the card shows: 2.50 + 1.20 × 441.4
        // would give 532,18, not 532,21.
        assertEquals("532,21 €", card[5].getText().toString());
        assertEquals("441,4 км · 378 мин", card[6].getText().toString());
        // Each line in its segment: the fare's segment 5 with the optional address line 3 shown.
        list.fareCard.measure(View.MeasureSpec.makeMeasureSpec(945, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1483, View.MeasureSpec.EXACTLY));
        // Measures and lays out at fixed pixel sizes so the segment bounds computed for 945×1483
        // can be compared with real view positions.
        list.fareCard.layout(0, 0, 945, 1483);
        // The returned array holds the segment's top at index 0 and its bottom at index 1.
        int[] fare = TaxiUtils2.getSegmentBounds(945, 1483, 5, true);
        assertEquals(fare[0], card[5].getTop());
        assertEquals(fare[1], card[5].getBottom());
        assertEquals(View.VISIBLE, card[3].getVisibility());
        // A routed destination counts as a use, so its favourite count goes from absent to 1.
        assertEquals(1L, list.getSharedPreferences("tariff_favorites", 0).getLong("burgas", 0L));

        // Without Waze nothing starts and no journey is saved.
        View navigate = find(list, "Навигация");
        // No activity answers the waze: scheme yet, so the click must neither start anything nor
        // save a journey.
        navigate.performClick();
        assertNull(shadowOf(list).getNextStartedActivity());
        assertFalse(list.getSharedPreferences("route_journey", 0).contains("route"));

        // Registers an activity with a VIEW filter for the waze scheme, so intent resolution now
        // finds a handler.
        ComponentName waze = new ComponentName("com.waze", "com.waze.Main");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("waze");
        shadowOf(list.getPackageManager()).addActivityIfNotPresent(waze);
        shadowOf(list.getPackageManager()).addIntentFilterForActivity(waze, filter);
        navigate.performClick();
        Intent started = shadowOf(list).getNextStartedActivity();
        assertEquals("com.waze", started.getPackage());
        // The destination's coordinates go into the URI with seven decimals, followed by
        // navigate=yes.
        assertTrue(started.getDataString(), started.getDataString().startsWith("waze://?ll=42.5048000,27.4626000&navigate=yes"));
        assertTrue(list.isFinishing());
        // The journey is saved and the list closes, so a later screen can reload the route with
        // loadActiveJourney.
        assertEquals("град Бургас, Бургас", list.getSharedPreferences("route_journey", 0).getString("name", ""));
        assertEquals(list.selectedDestination.id, ((DestinationItem) DriverJourneyUtils.loadActiveJourney(list).route).id);
    }

    @Test
    public void aDeniedLocationAsksForThePermissionAndAnAddressTheServerCannotRouteShowsItsMessage() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("taxi_tariff", 0).edit()
                .putString("perKm", "1").putString("initialFee", "0").commit();
        PriceListActivity list = open("бург");
        tap(list, "летище Бургас");
        // No permission was granted in this test, so tapping a place requests it with request code
        // 4701.
        assertEquals(4701, shadowOf(list).getLastRequestedPermission().requestCode);
        // A grant result of -1 is PackageManager.PERMISSION_DENIED, which must turn into the
        // status message.
        list.onRequestPermissionsResult(4701, new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, new int[] {-1});
        assertEquals("Нужно е разрешение за местоположение.", list.statusText.getText().toString());

        // A place without coordinates goes to routes.php by its address, which the server can't place.
        PlaceInfo noCoordinates = new PlaceInfo(new org.json.JSONArray("[\"x\", \"с. Ново\", \"Бургас\", \"Бургас\"]"));
        // Calls the callback with the list's current requestId so the list accepts its result; the
        // Location is empty because the place has no coordinates and is sent by address.
        new ActionCallback(list.requestId, 0, list, noCoordinates).onSuccess(new Location(LocationManager.GPS_PROVIDER));
        Device.until(() -> !list.messageView.getText().toString().isEmpty());
        assertEquals("Адресът не може да бъде намерен.", list.messageView.getText().toString());
        // The server's error text is shown, and the list never enters route mode.
        assertFalse(list.routeMode);
    }
}
