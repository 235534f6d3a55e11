/*
 * A single click listener for PriceListActivity, whose type picks the action: 0 switches the
 * language, 1 leaves route mode, 2 opens the route on the map, and any other value leaves route
 * mode and opens the tariff settings.
 */
package com.example.taxipro;

import android.content.Context;
import android.content.Intent;
import android.view.View;

public final class ClickListener implements View.OnClickListener {
    public final int type;
    public final PriceListActivity activity;

    public ClickListener(PriceListActivity activity, int type) {
        this.type = type;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (type) {
            case 1:
                activity.exitRouteMode();
                break;
            case 0:
                // Flips the language between 0 and 1 and saves it in the taxi_tariff preferences.
                activity.language = activity.language == 0 ? 1 : 0;
                activity.getSharedPreferences("taxi_tariff", Context.MODE_PRIVATE).edit().putInt("language", activity.language).apply();
                if (activity.selectedDestination != null) {
                    activity.refreshUi();
                } else {
                    // With no destination selected, the search text survives clearSearch and is
                    // put back with the cursor at its end.
                    String query = activity.searchInput == null ? "" : activity.searchInput.getText().toString();
                    activity.clearSearch();
                    activity.searchInput.setText(query);
                    activity.searchInput.setSelection(query.length());
                }
                break;
            case 2:
                // Does nothing unless both destination and place are selected and route access is
                // granted.
                if (activity.selectedDestination == null || activity.selectedPlace == null || !TaxiStandUtils.hasRouteAccess(activity)) {
                    break;
                }
                try {
                    // The route is cached under a key that is passed to the map screen; any
                    // exception goes to handleError and no screen is started.
                    String routeKey = RouteSessionHolder.saveRouteCache(activity, activity.selectedDestination,
                            activity.journeyName(activity.selectedPlace));
                    activity.startActivity(new Intent(activity, Map.class)
                            .putExtra("api_road_route", routeKey)
                            .putExtra("journey_name", activity.journeyName(activity.selectedPlace)));
                    break;
                } catch (Exception error) {
                    PriceListActivity.handleError(error);
                    break;
                }
            default:
                activity.exitRouteMode();
                activity.openTariffSettings();
                break;
        }
    }
}
