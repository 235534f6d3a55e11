/*
 * Receives loaded place data for a PriceListActivity, stores it, and then either restores a
 * pending place and destination selection or reapplies the current search filter. Nothing happens
 * once the activity is finishing or destroyed.
 */
package com.example.taxipro;

import android.view.View;

import java.util.ArrayList;
import java.util.List;



public final class PriceListCallback {
    public final PriceListActivity activity;

    public PriceListCallback(PriceListActivity activity) {
        this.activity = activity;
    }

    public final void onDataLoaded(RouteSessionHolder loadedData) {
        PriceListActivity fragment = activity;
        if (fragment.isFinishing() || fragment.isDestroyed()) {
            return;
        }

        // The field is set even when the data is null; in that case an error message is shown and
        // the content is hidden.
        fragment.placesData = loadedData;
        if (loadedData == null) {
            fragment.messageView.setText("Данните за населените места не могат да се заредят.");
            fragment.contentView.setVisibility(View.GONE);
            return;
        }

        // A restore needs both pending values and canRestoreSelection, and it matches the place by
        // key across the loaded places plus the matched address.
        if (fragment.pendingPlaceKey != null && fragment.pendingDestination != null && fragment.canRestoreSelection()) {
            boolean found = false;
            // The list is copied so that adding the matched address leaves loadedData.primary
            // unchanged.
            List<PlaceInfo> allLocations = new ArrayList<>((List<PlaceInfo>) loadedData.primary);
            allLocations.add(SessionUtils.findMatchingAddress(fragment, (List<PlaceInfo>) loadedData.primary));
            for (PlaceInfo loc : allLocations) {
                if (loc.key.equals(fragment.pendingPlaceKey)) {
                    found = true;
                    try {
                        fragment.selectedPlace = loc;
                        fragment.selectedDestination = DestinationItem.fromJson(fragment.pendingDestination);
                        fragment.applySelection();
                    } catch (Exception e) {
                        fragment.filterPlaces(fragment.searchInput.getText().toString());
                    }
                    break;
                }
            }
            // The pending values are cleared whether or not a match was found, so each pending
            // selection is tried only once.
            fragment.pendingPlaceKey = null;
            fragment.pendingDestination = null;
            if (!found) {
                fragment.filterPlaces(fragment.searchInput.getText().toString());
            }
        } else {

            fragment.filterPlaces(fragment.searchInput.getText().toString());
        }
    }
}
