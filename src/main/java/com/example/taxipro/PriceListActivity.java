/*
 * Builds the price list screen entirely in code. It loads the shipped place list on one background
 * thread, searches it as the user types, and hands each result back on the main thread. A tapped
 * place goes through a permission check and a one-shot location fix to a route request. requestId
 * is bumped for each step, so a reply carrying an older id is dropped. While both selectedPlace
 * and selectedDestination are set, refreshUi swaps the list for the fare card. Preference
 * listeners registered in onCreate are removed in onDestroy, which also cancels pending work and
 * stops the executor.
 */
package com.example.taxipro;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.location.Location;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.view.ViewCompat;

import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.Priority;
import com.google.android.gms.tasks.CancellationTokenSource;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Ценоразпис: a searchable list of Bulgarian places (towns, villages, resorts, airports, border
 * crossings, hotels). Tapping a place takes the current GPS fix, asks routes.php for the road
 * route and shows the fare from the stored tariff (taxi_tariff: perKm, initialFee). With a route
 * shown (routeMode), the action button navigates with Waze and the map button shows the route.
 * An empty search lists the home place ("КЪМ ДОМА") and up to 15 favourites.
 */
public final class PriceListActivity extends BaseActivity {
    /**
     * Default for the stored language when taxi_tariff has no "language" entry yet.
     */
    public static final int LANGUAGE_BG = 0;
    /** The place list shipped in the assets (see SessionUtils2.loadQueueEntries). */
    public static final String PLACES_FILE = "bg_places.json";

    /**
     * Set only after the access check passes in onCreate, and cleared first in onDestroy.
     */
    public boolean active;
    public boolean closing;
    /**
     * Becomes true once the first search result has been applied to the list.
     */
    public boolean loaded;
    /**
     * Set when the tariff screen is launched. While it is true, openTariffSettings does nothing,
     * so a double tap cannot open two tariff screens.
     */
    public boolean resultPending;
    /** True while a computed route and its fare are shown instead of the list. */
    public boolean routeMode;
    /**
     * Cleared by clearSearch.
     */
    public boolean searchActive;
    /** 0 Bulgarian, 1 English; kept in taxi_tariff.language. */
    public int language;
    /** Incremented for every GPS and route request; only the reply to the latest one is used. */
    public int requestId;
    /**
     * The route request in flight, if any. resetRequest marks it cancelled and drops the
     * reference.
     */
    public RouteRequester pendingRequest;
    /**
     * A single thread, so the place load and the searches run one at a time in submission order.
     * onDestroy shuts it down.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor(new PriceListThreadFactory());
    /** The loaded places and their search index (RouteSessionHolder kind 15); null until loaded. */
    public RouteSessionHolder placesData;
    /**
     * Backing list of adapter. applyRouteResult replaces its contents in place, then notifies the
     * adapter.
     */
    public final ArrayList<PlaceInfo> places = new ArrayList<>();
    public ChoiceListAdapter adapter;
    public ListView placesList;
    /** The driver's home place, shown first as "КЪМ ДОМА" on an empty search. */
    public PlaceInfo currentPlace;
    /** The place tapped before the location permission was answered. */
    public PlaceInfo pendingPlace;
    /**
     * Together with selectedDestination, decides routeMode: the route view shows only while both
     * are non-null.
     */
    public PlaceInfo selectedPlace;
    public DestinationItem selectedDestination;
    /** A selection saved across recreation, restored once the places are loaded. */
    public String pendingPlaceKey;
    /**
     * The destination as a JSON string, as written by onSaveInstanceState.
     */
    public String pendingDestination;
    public EditText searchInput;
    public TextView statusText;
    public TextView messageView;
    /**
     * The places list; hidden while a route is shown.
     */
    public View contentView;
    public ProgressBar progress;
    public ActionBarLayout contentLayout;
    public TextView titleView;
    /** The route's fare card (shown in resultPanel); null until a route is shown. */
    public TextGridLayout fareCard;
    public LinearLayout resultPanel;
    /**
     * The latest search. A new search cancels it, and so does onDestroy.
     */
    public CompletableFuture<?> searchTask;
    /**
     * Cancels the pending location fix. It is replaced for each request and cleared by
     * resetRequest.
     */
    public CancellationTokenSource locationCancel;
    /**
     * Registered in onCreate, before the activity starts, because registerForActivityResult must
     * be called before then.
     */
    public ActivityResultLauncher<Intent> tariffLauncher;
    /**
     * Kind 0 is registered on taxi_tariff and kind 1 on driver_prefs. Both are unregistered in
     * onDestroy.
     */
    public final PreferenceChangeListener tariffListener = new PreferenceChangeListener(this, 0);
    public final PreferenceChangeListener profileListener = new PreferenceChangeListener(this, 1);

    public static void logError(Throwable error) {
        Log.e("PRICE_LIST", "Price list error", error);
    }

    /**
     * Toasts through the application-wide context rather than this activity's.
     */
    public static void handleError(Throwable error) {
        logError(error);
        ApiErrorHelper.postToast(GlobalClass.instance, describeError(error));
    }

    /** The text shown for a failed route request. */
    public static String toErrorResult(Exception error) {
        logError(error);
        return describeError(error);
    }

    /**
     * A null error, or a null or blank message, gives the fixed "Неизвестна грешка." text.
     */
    public static String describeError(Throwable error) {
        String message = error == null ? null : error.getMessage();
        return message == null || message.trim().isEmpty() ? "Неизвестна грешка." : message;
    }

    /**
     * Rounds to the nearest pixel. For example, 10 dp at density 2.75 gives 27.5, which rounds to
     * 28 px.
     */
    public final int dpToPx(int dp) {
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }

    /**
     * The bold typeface is loaded from the assets again on every call.
     */
    public final TextView createTextView(String text, float sp, int color) {
        TextView view = new TextView(this);
        view.setText(text);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        view.setTextColor(color);
        view.setTypeface(Typeface.createFromAsset(getAssets(), "montserrat_bold.ttf"));
        return view;
    }

    /** The place name, transliterated in English mode. */
    public final String formatTitle(PlaceInfo place) {
        if (place == null) return "";
        return language == 1 ? capitalize(UiHelpers.transliterate(place.name)) : place.name;
    }

    /**
     * Joins region and province via KeyUtils.joinNonEmpty. English mode transliterates and
     * capitalizes the result like the title.
     */
    public final String formatAddress(PlaceInfo place) {
        if (place == null) return "";
        String address = KeyUtils.joinNonEmpty(place.region, place.province);
        return language == 1 ? capitalize(UiHelpers.transliterate(address)) : address;
    }

    /** A name for the place as a journey destination, e.g. "гр. Бургас, Бургас". */
    public final String describePlace(PlaceInfo place) {
        String type = place.placeType.isEmpty() ? "" : place.placeType + " ";
        return type + place.name + ", " + place.province;
    }

    public final String journeyName(PlaceInfo place) {
        return (language == 1 ? "Route to " : "Маршрут до ") + formatTitle(place);
    }

    /**
     * Upper-cases the first character and each one after a space, hyphen or comma, leaving all
     * others unchanged. For example, "sofia-grad, sofia" becomes "Sofia-Grad, Sofia".
     */
    private static String capitalize(String text) {
        StringBuilder out = new StringBuilder(text.length());
        boolean start = true;
        for (char c : text.toCharArray()) {
            out.append(start ? Character.toUpperCase(c) : c);
            start = c == ' ' || c == '-' || c == ',';
        }
        return out.toString();
    }

    /** The feature for the driving role: price_list for taxis, route_check otherwise. */
    public final boolean hasAccess() {
        return TaxiStandUtils.hasStandAccess(this);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without access the screen finishes before any view or listener is set up, so later
        // methods find their view fields still null.
        if (!hasAccess()) {
            finish();
            return;
        }
        active = true;
        // Read before any text is built, so the first refreshUi and the loading message use the
        // stored language.
        language = getSharedPreferences("taxi_tariff", Context.MODE_PRIVATE).getInt("language", LANGUAGE_BG);
        tariffLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                new PriceListCallbacks(this));
        // Only the keys are kept here. The selection can be shown again only after the places have
        // loaded.
        if (savedInstanceState != null) {
            pendingPlaceKey = savedInstanceState.getString("selected_place");
            pendingDestination = savedInstanceState.getString("selected_destination");
        }

        contentLayout = new ActionBarLayout(this);
        contentLayout.setBackgroundColor(Color.BLACK);
        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(dpToPx(10), dpToPx(10), dpToPx(10), dpToPx(10));
        contentLayout.addView(content);

        titleView = createTextView("", 22f, Color.WHITE);
        titleView.setGravity(Gravity.CENTER);
        content.addView(titleView);

        LinearLayout tools = new LinearLayout(this);
        tools.setOrientation(LinearLayout.HORIZONTAL);
        // The kind number passed to ClickListener selects what each button does; the four buttons
        // share the row equally through toolParams.
        tools.addView(toolButton("BG/EN", new ClickListener(this, 0)), toolParams());
        tools.addView(toolButton("ТАРИФА", new ClickListener(this, 3)), toolParams());
        tools.addView(toolButton("ИЗЧИСТИ", new ClickListener(this, 1)), toolParams());
        tools.addView(toolButton("КАРТА", new ClickListener(this, 2)), toolParams());
        content.addView(tools);

        searchInput = new EditText(this);
        searchInput.setSingleLine(true);
        searchInput.setInputType(InputType.TYPE_CLASS_TEXT);
        searchInput.setTextColor(Color.WHITE);
        searchInput.setHintTextColor(0xFF999999);
        // The framework does not restore the search text on recreation, so the box starts empty
        // after a restart.
        searchInput.setSaveEnabled(false);
        GradientDrawable inputBackground = new GradientDrawable();
        inputBackground.setColor(Color.BLACK);
        inputBackground.setCornerRadius(dpToPx(16));
        inputBackground.setStroke(dpToPx(2), 0xFF666060);
        searchInput.setBackground(inputBackground);
        searchInput.setPadding(dpToPx(12), dpToPx(10), dpToPx(12), dpToPx(10));
        // Edits reach the search through SwitchTextWatcher kind 1.
        searchInput.addTextChangedListener(new SwitchTextWatcher(1, this));
        content.addView(searchInput);

        statusText = createTextView("", 14f, 0xFFDDDDDD);
        content.addView(statusText);
        progress = new ProgressBar(this);
        content.addView(progress, new LinearLayout.LayoutParams(dpToPx(32), dpToPx(32)));
        messageView = createTextView("", 16f, 0xFFFFC107);
        content.addView(messageView);

        placesList = new ListView(this);
        placesList.setDividerHeight(dpToPx(6));
        adapter = new ChoiceListAdapter(this, places);
        placesList.setAdapter(adapter);
        placesList.setOnItemClickListener(new ListItemClickHandler(this, 1));
        contentView = placesList;
        // Zero height with weight 1: the list and resultPanel each take the remaining space, and
        // only one of them is visible at a time.
        content.addView(placesList, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        resultPanel = new LinearLayout(this);
        resultPanel.setOrientation(LinearLayout.VERTICAL);
        resultPanel.setVisibility(View.GONE);
        content.addView(resultPanel, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        // The PriceListTask kinds 2 and 3 are the actions behind the navigation button pair.
        contentLayout.setButtons(new PriceListTask(this, 2), R.drawable.btn_navigation, new PriceListTask(this, 3),
                "Навигация");
        ViewCompat.setOnApplyWindowInsetsListener(contentLayout, new PriceListCallbacks(this));
        setContentView(contentLayout);

        // Tariff and profile changes made while this screen is open reach it through these
        // listeners.
        getSharedPreferences("taxi_tariff", Context.MODE_PRIVATE).registerOnSharedPreferenceChangeListener(tariffListener);
        getSharedPreferences("driver_prefs", Context.MODE_PRIVATE).registerOnSharedPreferenceChangeListener(profileListener);
        // Sets the title and hint in the stored language before loading starts; placesData is
        // still null here.
        refreshUi();
        loadPlaces();
    }

    private Button toolButton(String text, View.OnClickListener listener) {
        Button button = new Button(this);
        button.setText(text);
        button.setAllCaps(false);
        button.setOnClickListener(listener);
        return button;
    }

    private LinearLayout.LayoutParams toolParams() {
        return new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
    }

    /** Loads the places and their search index off the UI thread. */
    public final void loadPlaces() {
        // The progress bar stays visible until a search result, or an error, hides it.
        progress.setVisibility(View.VISIBLE);
        statusText.setText(language == 1 ? "Loading destinations…" : "Зареждане на дестинациите…");
        final Context app = getApplicationContext();
        final String driverId = TaxiUtils2.getDriverId(this);
        final PriceListCallback callback = new PriceListCallback(this);
        final ResultConsumer failure = new ResultConsumer(this, driverId);
        CompletableFuture
                .supplyAsync(() -> {
                    try {
                        return new RouteSessionHolder(SessionUtils2.loadQueueEntries(app, PLACES_FILE));
                    } catch (Exception e) {
                        // The supplier cannot throw a checked exception, so it is wrapped here.
                        // The completion stage then receives it wrapped again by
                        // CompletableFuture.
                        throw new RuntimeException(e);
                    }
                }, executor)
                .whenCompleteAsync((holder, error) -> {
                    if (error != null) {
                        logError(error);
                        failure.accept(error);
                    } else {
                        callback.onDataLoaded(holder);
                    }
                }, new MainThreadExecutor(this));
    }

    /**
     * Searches the places for q off the UI thread; the newest search replaces any running one.
     * An empty query lists the home place and the favourites.
     */
    public final void filterPlaces(String q) {
        // A null query is treated like an empty one, which lists the home place and the
        // favourites.
        final String query = q == null ? "" : q;
        // Before the places have loaded there is nothing to search, and the call does nothing.
        if (placesData == null) return;
        // Cancelling completes the older future as cancelled, so its consumer never runs, even if
        // its search is still computing on the executor.
        if (searchTask != null) searchTask.cancel(true);
        final TariffSearchCallable search = new TariffSearchCallable(query, true, getApplicationContext(), placesData);
        final PriceListUpdateConsumer consumer = new PriceListUpdateConsumer(this, TaxiUtils2.getDriverId(this), query);
        searchTask = CompletableFuture
                .supplyAsync(search::call, executor)
                .thenAcceptAsync(consumer, new MainThreadExecutor(this));
    }

    /** Shows a search result, unless the query has changed since it was asked. */
    public final void applyRouteResult(String key, RouteResult result) {
        String current = searchInput == null ? "" : searchInput.getText().toString();
        // Drops a result whose query no longer matches the box. For example, a result for "Бур"
        // that arrives after the text became "Бург" is ignored.
        if (!key.equals(current)) return;
        // An empty-query result without a source keeps the previously known home place instead of
        // clearing it.
        if (!key.trim().isEmpty() || result.source != null) {
            currentPlace = result.source;
        }
        places.clear();
        // Null items are skipped. Every other item must be a PlaceInfo, or the cast throws.
        for (Object item : result.items) {
            if (item != null) places.add((PlaceInfo) item);
        }
        loaded = true;
        adapter.notifyDataSetChanged();
        progress.setVisibility(View.GONE);
        // While a route is shown, the status line keeps the route's place and is not overwritten.
        if (!routeMode) {
            statusText.setText(places.isEmpty()
                    ? (language == 1 ? "No matches." : "Няма съвпадения.")
                    : (language == 1 ? "Tap a destination for the fare." : "Изберете дестинация за цена."));
        }
    }

    public final void clearSearch() {
        searchActive = false;
        if (searchInput != null) searchInput.setText("");
        filterPlaces("");
    }

    /** True when a selection saved before recreation may be shown again. */
    public final boolean canRestoreSelection() {
        SharedPreferences tariff = getSharedPreferences("taxi_tariff", Context.MODE_PRIVATE);
        // Both the per-km price and the initial fee must form a valid pair, and access must still
        // hold.
        return hasAccess() && AmountValidator.isValidAmountPair(tariff.getString("perKm", ""), tariff.getString("initialFee", ""));
    }

    public final void applySelection() {
        refreshUi();
    }

    /** Shows the fare for the selected route, or the place list when there is none. */
    public final void refreshUi() {
        // titleView is null when onCreate finished early, so nothing is touched then.
        if (titleView == null) return;
        // Re-reads the language on every refresh, keeping the current value when none is stored.
        language = getSharedPreferences("taxi_tariff", Context.MODE_PRIVATE).getInt("language", language);
        routeMode = selectedDestination != null && selectedPlace != null;
        titleView.setText(language == 1 ? "PRICE LIST" : "ЦЕНОРАЗПИС");
        searchInput.setHint(language == 1 ? "Search a destination" : "Търсене на дестинация");
        if (routeMode) {
            contentView.setVisibility(View.GONE);
            searchInput.setVisibility(View.GONE);
            resultPanel.setVisibility(View.VISIBLE);
            showFareCard();
            statusText.setText(formatTitle(selectedPlace) + " · " + formatAddress(selectedPlace));
        } else {
            // The list is shown again only once the places have loaded.
            if (placesData != null) contentView.setVisibility(View.VISIBLE);
            searchInput.setVisibility(View.VISIBLE);
            resultPanel.setVisibility(View.GONE);
            if (adapter != null) adapter.notifyDataSetChanged();
        }
    }

    /**
     * The fare card's lines in their segments (TextGridLayout): the heading, the destination and
     * its address (the optional line, when known), the fare from the road distance and the stored
     * tariff, the distance and time, and the tariff.
     */
    private void showFareCard() {
        boolean english = language == 1;
        SharedPreferences tariff = getSharedPreferences("taxi_tariff", Context.MODE_PRIVATE);
        BigDecimal perKm = AmountValidator.parseAmount(tariff.getString("perKm", ""));
        BigDecimal initialFee = AmountValidator.parseAmount(tariff.getString("initialFee", ""));
        // The destination id is divided by 1000 to three decimals. For example, 12345 gives 12.345
        // km.
        BigDecimal km = BigDecimal.valueOf(selectedDestination.id).divide(BigDecimal.valueOf(1000), 3, RoundingMode.HALF_UP);
        // Shown to one decimal with a comma, so 12.345 appears as "12,3".
        String distance = km.setScale(1, RoundingMode.HALF_UP).toPlainString().replace('.', ',');
        // Seconds are rounded to whole minutes. For example, 1530 s gives 25.5, which rounds to
        // 26.
        long minutes = Math.round(selectedDestination.durationSeconds / 60.0);
        String fare = english ? "Set the tariff" : "Задайте тарифа";
        String rates = "";
        // If either tariff value fails to parse, the card shows the "set the tariff" text and an
        // empty tariff line.
        if (perKm != null && initialFee != null) {
            // initialFee plus perKm times km, rounded to cents. For example, 2.00 + 1.50 × 12.345
            // = 20.5175, shown as "20,52 €".
            fare = initialFee.add(perKm.multiply(km)).setScale(2, RoundingMode.HALF_UP).toPlainString().replace('.', ',') + " €";
            rates = (english ? "Initial fee " : "Първоначална такса ") + initialFee.toPlainString().replace('.', ',') + " € · "
                    + perKm.toPlainString().replace('.', ',') + (english ? " €/km" : " €/км");
        }
        String address = formatAddress(selectedPlace);
        String[] texts = {
                english ? "FARE" : "ЦЕНА",
                english ? "FROM YOUR LOCATION TO" : "ОТ ТЕКУЩОТО МЕСТОПОЛОЖЕНИЕ ДО",
                formatTitle(selectedPlace),
                address,
                english ? "BY ROAD" : "ПО ПЪТЯ",
                fare,
                distance + (english ? " km · " : " км · ") + minutes + (english ? " min" : " мин"),
                rates};
        TextView[] lines = new TextView[texts.length];
        for (int i = 0; i < texts.length; i++) {
            // Index 0 is the heading, drawn black on the amber card background; every other line
            // is white.
            lines[i] = createTextView(texts[i], 16f, i == 0 ? Color.BLACK : Color.WHITE);
        }
        // The last argument tells the card whether the address line has content.
        fareCard = new TextGridLayout(this, lines, !address.isEmpty());
        fareCard.setBackgroundColor(0xFFFFC107);
        // Each refresh builds a new card, so the old one is removed first.
        resultPanel.removeAllViews();
        resultPanel.addView(fareCard, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Changes only the status line and leaves the current view mode as it is.
     */
    public final void showError(String message) {
        progress.setVisibility(View.GONE);
        statusText.setText(message);
    }

    /** Shows the outcome of a route request that gave no route. */
    public final void showResult(String message) {
        progress.setVisibility(View.GONE);
        messageView.setText(message);
        // Re-renders through refreshUi, so whichever view is current stays shown, with the message
        // beneath.
        refreshUi();
    }

    /** Opens the tariff settings; a result other than RESULT_OK closes this screen. */
    public final void openTariffSettings() {
        if (resultPending) return;
        resultPending = true;
        tariffLauncher.launch(new Intent(this, TariffSettingsActivity.class));
    }

    /** Takes one current fix for the pending place; the route request follows in ActionCallback. */
    public final void requestCurrentLocation() {
        // Works on the place tapped before the permission answer; with none pending, nothing
        // happens.
        PlaceInfo place = pendingPlace;
        if (place == null) return;
        // The callbacks carry this id, so any reply to an earlier request is ignored once a newer
        // one starts.
        int id = ++requestId;
        messageView.setText("");
        progress.setVisibility(View.VISIBLE);
        statusText.setText(language == 1 ? "Getting your location…" : "Определяне на местоположението…");
        // Only one location fix is kept pending: the previous one is cancelled before a new token
        // is made.
        if (locationCancel != null) locationCancel.cancel();
        locationCancel = new CancellationTokenSource();
        try {
            LocationServices.getFusedLocationProviderClient(this)
                    .getCurrentLocation(Priority.PRIORITY_HIGH_ACCURACY, locationCancel.getToken())
                    .addOnSuccessListener(this, new ActionCallback(id, 0, this, place))
                    .addOnFailureListener(this, new TaskCallback(id, this));
        } catch (SecurityException e) {
            showError("GPS грешка: " + describeError(e));
        }
    }

    /** Drops the GPS or route request in flight. */
    public final void resetRequest() {
        // Bumping the id invalidates the callbacks of every request already issued, even those
        // that cannot be cancelled.
        requestId++;
        if (locationCancel != null) {
            locationCancel.cancel();
            locationCancel = null;
        }
        RouteRequester request = pendingRequest;
        pendingRequest = null;
        if (request != null) {
            request.cancelled = true;
        }
        // progress may still be null when this runs from onDestroy after an early finish.
        if (progress != null) progress.setVisibility(View.GONE);
    }

    public final void prepareExit() {
        resetRequest();
        View focus = getCurrentFocus();
        if (focus != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    /** Leaves the route view and shows the list again. */
    public final void exitRouteMode() {
        resetRequest();
        selectedPlace = null;
        selectedDestination = null;
        messageView.setText("");
        refreshUi();
        filterPlaces(searchInput.getText().toString());
    }

    /** Waze was opened and the journey saved; the price list is done. */
    public final void onNavigationStarted() {
        // Set before finish so that closing is already true while the activity winds down.
        closing = true;
        finish();
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Other request codes are left to the superclass.
        if (requestCode != 4701) return;
        boolean granted = false;
        // One granted entry is enough: if coarse location is granted and fine location is denied,
        // the fix is still requested. An empty result array counts as denied.
        for (int result : grantResults) {
            granted |= result == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            requestCurrentLocation();
        } else {
            // A denial drops the pending place, so a later grant does not resume it.
            pendingPlace = null;
            showError(language == 1 ? "Location permission is needed for the fare."
                    : "Нужно е разрешение за местоположение.");
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
        // Saved only while a route is shown. If the destination cannot be serialized, the error is
        // logged and the state is saved without a selection.
        if (selectedPlace != null && selectedDestination != null) {
            try {
                state.putString("selected_place", selectedPlace.key);
                state.putString("selected_destination", selectedDestination.toJson().toString());
            } catch (Exception e) {
                logError(e);
            }
        }
    }

    @Override
    public final void onDestroy() {
        // Cleared first, so callbacks that check active or closing stop acting during teardown.
        active = false;
        closing = true;
        resetRequest();
        if (searchTask != null) searchTask.cancel(true);
        getSharedPreferences("taxi_tariff", Context.MODE_PRIVATE).unregisterOnSharedPreferenceChangeListener(tariffListener);
        getSharedPreferences("driver_prefs", Context.MODE_PRIVATE).unregisterOnSharedPreferenceChangeListener(profileListener);
        // shutdownNow interrupts a load or search still running and discards any that are queued.
        executor.shutdownNow();
        super.onDestroy();
    }
}
