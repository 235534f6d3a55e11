/*
 * Base activity for the flight screens that switches between full-screen pages: the home city
 * picker (page 0), results (1, or 2 in adaptive mode) and search (3). The page, airport index,
 * search return mode and query are saved in the instance state and used by onCreate to rebuild the
 * same page. Creation, resume and each page switch first check the arrivals_flight feature and
 * finish the activity when it is not allowed. Only a FlightBoardView page is paused and resumed
 * along with the activity.
 */
package com.example.taxipro;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

public abstract class SearchBaseActivity extends BaseActivity {
    public int airportIndex;
    public FlightBoardView container;
    public int page;
    public FlightListView searchPage;
    public int searchReturnMode = 1;

    public final void showPage(ViewGroup page) {
        // The old board is paused before it is replaced; other page types leave container null.
        if (this.container != null) {
            this.container.pause();
        }
        this.container = page instanceof FlightBoardView ? (FlightBoardView) page : null;
        setContentView(page);
        // The follow-up work is posted so it runs after setContentView returns.
        page.post(new ActionRunnable(1, this));
    }

    public int defaultPage() {
        return 0;
    }

    public final void showResults(boolean adaptive, boolean collapseFirst) {
        if (!ensureArrivalsFlight()) {
            return;
        }
        View focus = getCurrentFocus();
        if (focus != null) {
            ((InputMethodManager) getSystemService("input_method")).hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
        // adaptive selects page 2, otherwise page 1; onBackPressed and onCreate rely on these
        // numbers.
        this.page = adaptive ? 2 : 1;
        showPage(new FlightBoardView(this, FlightRepository.cityCodes[this.airportIndex], adaptive, collapseFirst, new ActionClickListener2(this, 1), new ActionClickListener2(this, 2)));
    }

    public final void showHome() {
        if (!ensureArrivalsFlight()) {
            return;
        }
        View focus = getCurrentFocus();
        if (focus != null) {
            ((InputMethodManager) getSystemService("input_method")).hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
        this.page = 0;
        showPage(new CityPickerView(this, new ActionClickListener2(this, 3), new ActionClickListener2(this, 4), new ActionListener(4, this)));
    }

    public final void showSearch(String query) {
        if (!ensureArrivalsFlight()) {
            return;
        }
        this.page = 3;
        // The search page is kept in searchPage so its query text can be saved.
        showPage(this.searchPage = new FlightListView(this, FlightRepository.cityCodes[this.airportIndex], FlightRepository.getCityName(FlightRepository.cityCodes[this.airportIndex]), FlightRepository.getCachedFlights(this, FlightRepository.cityCodes[this.airportIndex]), query, new ActionClickListener2(this, 0)));
    }

    @Override
    public final void onBackPressed() {
        int current = this.page;
        if (current == 0) {
            super.onBackPressed();
        } else if (current == 3) {
            // Back from search returns to results in the mode set by searchReturnMode (2 means
            // adaptive); back from results goes home, and back from home leaves the activity.
            showResults(this.searchReturnMode == 2, false);
        } else {
            showHome();
        }
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        if (!ensureArrivalsFlight()) {
            return;
        }
        this.airportIndex = bundle == null ? 0 : bundle.getInt("airport", 0);
        // Clamped to 0..3, so a saved value of 7 restores airport 3; cityCodes must have at least
        // four entries.
        this.airportIndex = Math.max(0, Math.min(3, this.airportIndex));
        // A fresh start uses defaultPage, which subclasses may override.
        this.page = bundle == null ? defaultPage() : bundle.getInt("page", 0);
        this.searchReturnMode = bundle == null ? 1 : bundle.getInt("searchReturn", 1);
        int current = this.page;
        if (current == 3) {
            showSearch(bundle != null ? bundle.getString("query", "") : "");
            return;
        }
        // Any page other than 1, 2 or 3, for example 0 or an unknown saved value, shows home.
        if (current != 1 && current != 2) {
            showHome();
            return;
        }
        // collapseFirst is true only on a fresh start into page 1.
        showResults(current == 2, bundle == null && current == 1);
    }

    @Override
    public final void onPause() {
        if (this.container != null) {
            this.container.pause();
        }
        // The overlay flag is cleared while paused and set again on resume only if the feature is
        // still allowed.
        FlightBannerActivity.overlayGranted = false;
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (ensureArrivalsFlight()) {
            FlightBannerActivity.overlayGranted = true;
            SessionUtils.startSession(this);
            if (this.container != null) {
                this.container.resume();
            }
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle bundle) {
        bundle.putInt("page", this.page);
        bundle.putInt("airport", this.airportIndex);
        bundle.putInt("searchReturn", this.searchReturnMode);
        // The query is saved only while the search page is showing.
        if (this.page == 3 && this.searchPage != null) {
            bundle.putString("query", this.searchPage.searchField.getText().toString());
        }
        super.onSaveInstanceState(bundle);
    }

    public final boolean ensureArrivalsFlight() {
        if (CurrentActivityHolder.isFeatureAllowed(this, "arrivals_flight")) {
            return true;
        }
        finish();
        return false;
    }
}
