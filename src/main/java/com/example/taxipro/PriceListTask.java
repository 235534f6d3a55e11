/*
 * Runs one of four PriceListActivity actions, chosen by the action code passed to the constructor:
 * 0 refreshes the UI, 1 reapplies the search filter, 2 leaves route mode or closes the screen, and
 * any other code either starts navigation or toggles search. It reads and writes the activity's
 * routeMode, searchActive, searchInput and selection fields directly. Because it touches views, it
 * has to run on the main thread.
 */
package com.example.taxipro;

import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

public final class PriceListTask implements Runnable {
    public final int action;
    public final PriceListActivity activity;

    public PriceListTask(PriceListActivity priceListActivity, int i) {
        this.action = i;
        this.activity = priceListActivity;
    }

    @Override
    public final void run() {
        EditText editText;
        PriceListActivity priceListActivity = this.activity;
        switch (this.action) {
            case 0:
                priceListActivity.refreshUi();
                return;
            case 1:
                // Filtering applies only outside route mode, while search is active and the input
                // view exists; otherwise nothing happens.
                if (!priceListActivity.routeMode && priceListActivity.searchActive && (editText = priceListActivity.searchInput) != null) {
                    priceListActivity.filterPlaces(editText.getText().toString());
                    return;
                }
                return;
            case 2:
                // prepareExit runs before both exit paths, so route mode is left, or the activity
                // finished, only after it.
                priceListActivity.prepareExit();
                if (priceListActivity.routeMode) {
                    priceListActivity.exitRouteMode();
                    return;
                } else {
                    priceListActivity.finish();
                    return;
                }
            default:
                // In route mode, navigation starts only when a destination is selected and a Waze
                // app can handle the VIEW intent; otherwise this action does nothing.
                if (priceListActivity.routeMode) {
                    if (priceListActivity.selectedDestination != null) {
                        RoutePoint routePoint = priceListActivity.selectedDestination.destination;
                        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(PartnerAccessManager.buildWazeUrl(routePoint.latitude, routePoint.longitude)));
                        // Pinning the package makes the intent open only Waze, not a chooser or a
                        // browser.
                        intent.setPackage("com.waze");
                        if (intent.resolveActivity(priceListActivity.getPackageManager()) != null) {
                            try {
                                priceListActivity.startActivity(intent);
                                DestinationItem destinationItem = priceListActivity.selectedDestination;
                                PlaceInfo placeInfo = priceListActivity.selectedPlace;
                                // The journey is saved only after startActivity returns, with a
                                // fixed fallback phrase when no place is selected. Any exception
                                // is logged and skips onNavigationStarted.
                                DriverJourneyUtils.saveJourney(priceListActivity, destinationItem, placeInfo == null ? "избраната дестинация" : priceListActivity.describePlace(placeInfo));
                                priceListActivity.onNavigationStarted();
                                return;
                            } catch (Exception e) {
                                PriceListActivity.logError(e);
                                return;
                            }
                        }
                        return;
                    }
                    return;
                }
                priceListActivity.searchActive = !priceListActivity.searchActive;
                // After the toggle, opening search with text present clears the input instead of
                // filtering; closing search, or opening it while the input is empty, filters with
                // the current text.
                if (priceListActivity.searchActive && priceListActivity.searchInput.length() > 0) {
                    priceListActivity.searchInput.setText("");
                    return;
                } else {
                    priceListActivity.filterPlaces(priceListActivity.searchInput.getText().toString());
                    return;
                }
        }
    }
}
