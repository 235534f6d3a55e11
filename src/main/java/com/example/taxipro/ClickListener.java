package com.example.taxipro;

import android.content.Context;
import android.content.Intent;
import android.view.View;

/**
 * Type 0 toggles language, 1 clears the calculator selection and reloads, 2 opens the route on the
 * map, and any other value clears the selection and opens the editor.
 */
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
                AppModeUtils.clearCalculatorSelection(activity);
                activity.reloadList();
                break;
            case 0:
                // Language flips between 0 and 1 and is saved at once.
                activity.language = activity.language == 0 ? 1 : 0;
                activity.getSharedPreferences("taxi_tariff", Context.MODE_PRIVATE).edit().putInt("language", activity.language).apply();
                if (activity.hasRoute && activity.routeCache != null) {
                    activity.reloadList();
                } else {
                    // The query is captured before clearSearch so it can be restored, with the
                    // cursor at its end.
                    String query = activity.searchField == null ? "" : activity.searchField.getText().toString();
                    activity.clearSearch();
                    activity.searchField.setText(query);
                    activity.searchField.setSelection(query.length());
                }
                break;
            case 2:
                // Needs a route, a selected journey and passing the access check; otherwise the
                // click does nothing.
                if (activity.routeCache == null || activity.selectedJourney == null || !StandUtils2.checkAccess(activity)) {
                    break;
                }
                try {
                    // The route goes to the map as a saved key, not inside the intent; any failure
                    // is passed to handleError and nothing opens.
                    String routeKey = RouteSessionHolder.saveRouteCache(activity, activity.routeCache,
                            activity.journeyName(activity.selectedJourney));
                    activity.startActivity(new Intent(activity, Map.class)
                            .putExtra("api_road_route", routeKey)
                            .putExtra("journey_name", activity.journeyName(activity.selectedJourney)));
                    break;
                } catch (Exception error) {
                    PriceListActivity.handleError(error);
                    break;
                }
            default:
                AppModeUtils.clearCalculatorSelection(activity);
                activity.showEditor();
                break;
        }
    }
}
