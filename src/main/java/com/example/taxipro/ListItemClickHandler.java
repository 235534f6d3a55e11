/*
 * Handles item clicks for three different list screens, choosing the branch by the index given to
 * the constructor. Index 0 toggles a favourite stand, allowing at most five. Index 1 picks a place
 * on the price list after checking tariffs and the location permission. Any other index opens zone
 * details for the clicked zone.
 */
package com.example.taxipro;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.AdapterView;

import androidx.core.app.ActivityCompat;

import java.io.Serializable;
import java.util.AbstractCollection;
import java.util.LinkedHashSet;

public final class ListItemClickHandler implements AdapterView.OnItemClickListener {
    public final BaseActivity host;
    public final int AdapterView_Clicks_case_index;


    /**
     * The host must be of the activity type that the chosen branch casts to, or the cast in
     * onItemClick throws ClassCastException.
     */
    public ListItemClickHandler(BaseActivity host, int AdapterView_Clicks_case_index) { this.AdapterView_Clicks_case_index=AdapterView_Clicks_case_index;this.host = host; }


    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        BaseActivity owner=host;
        switch (AdapterView_Clicks_case_index){case 0:int defaultIndex = FavoriteStandsActivity.DEFAULT_INDEX;FavoriteStandsActivity activity = (FavoriteStandsActivity)owner;

                // Clicks are ignored without access, before data is ready, while busy, or when the
                // position is out of range.
                if (!activity.checkAccess() || !activity.dataReady || activity.busy || position < 0 || position >= activity.items.size()) {
                    return;
                }

                Integer item = activity.items.get(position);
                int standId = item;
                // The selected state is read before the toggle, so a refused add can reset the
                // row's checked state to what it was.
                boolean wasSelected = ((LinkedHashSet) activity.selectionState.state).contains(item);
                // Stand ids must be positive; 0 or a negative id throws instead of changing the
                // selection.
                if (standId <= 0) {
                    throw new IllegalArgumentException("Invalid stand");
                }

                // Toggles the stand; at most five stands can be selected.
                AbstractCollection selected = (LinkedHashSet) activity.selectionState.state;
                if (!selected.remove(item)) {
                    // With five stands selected, a sixth click leaves the set as is and resets the
                    // row to unchecked.
                    if (selected.size() >= 5) {
                        activity.standsList.setItemChecked(position, wasSelected);
                    } else {
                        selected.add(item);
                    }
                }

                activity.updateControls();
                return;case 1:PriceListActivity activity1 = (PriceListActivity)owner;
                if (!activity1.placesList.isEnabled() || position < 0 || position >= activity1.places.size()) return;
                PlaceInfo place = activity1.places.get(position);
                // Clicking the current place again is ignored only if it is null or has an empty
                // normalized region.
                if (place == activity1.currentPlace && (place == null || FormUtils.normalizeRegion(place.region).isEmpty())) return;
                SharedPreferences tariff = activity1.getSharedPreferences("taxi_tariff", Context.MODE_PRIVATE);
                // Both the per-km rate and the initial fee must pass validation; otherwise tariff
                // settings open and no place is stored.
                if (!AmountValidator.isValidAmountPair(tariff.getString("perKm", ""), tariff.getString("initialFee", ""))) {
                    activity1.openTariffSettings();
                    return;
                }
                activity1.resetRequest();
                // pendingPlace is set before either the permission request or the location request
                // starts.
                activity1.pendingPlace = place;
                if (ActivityCompat.checkSelfPermission(activity1, Manifest.permission.ACCESS_FINE_LOCATION) != 0) {
                    ActivityCompat.requestPermissions(activity1, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION}, 4701);
                } else activity1.requestCurrentLocation();

                // Any index other than 0 and 1 takes this branch.
                return;default:int zoneDefaultIndex = ZoneListActivity.DEFAULT_INDEX;ZoneListActivity activity2 = (ZoneListActivity)owner;
                Intent intent = new Intent(activity2, ZoneCreateDetailsActivity.class);
                // The position indexes the zone ids (extras) directly.
                intent.putExtra("zone_id", (Serializable)activity2.extras.get(position));
                activity2.startActivity(intent);

                return;}
    }

}
