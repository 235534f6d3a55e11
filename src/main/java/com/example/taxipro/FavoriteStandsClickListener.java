/*
 * Handles FavoriteStandsActivity's buttons by mode: 0 closes the screen, 1 retries loading, and
 * any other value saves the selection. A save needs access, loaded data, and no load or save
 * already running. It sends the selected stand ids with the region and city of the last loaded
 * request. If that request no longer matches the current stand query, it reloads instead. All
 * state is kept on the activity, which the listener reads and updates.
 */
package com.example.taxipro;

import android.view.View;

import java.util.ArrayList;
import java.util.LinkedHashSet;

import app.builder.MultiModeHandler;

import org.json.JSONArray;
import org.json.JSONObject;

public final class FavoriteStandsClickListener implements View.OnClickListener {
    public final int mode;
    public final FavoriteStandsActivity activity;

    public FavoriteStandsClickListener(FavoriteStandsActivity favoriteStandsActivity, int mode) {
        this.mode = mode;
        this.activity = favoriteStandsActivity;
    }

    public final void onClick(View view) {
        FavoriteStandsActivity activity = this.activity;
        switch (this.mode) {
            case 0: {
                int initMarker = FavoriteStandsActivity.INIT_MARKER;
                activity.finish();
                break;
            }
            case 1:
                // A retry is ignored while a load or a save is running.
                if (activity.canRetry && !activity.loading && !activity.busy && activity.canAccessStands()) {
                    activity.loadStands();
                }
                break;
            default: {
                int initMarker = FavoriteStandsActivity.INIT_MARKER;
                if (activity.checkAccess() && activity.dataReady && !activity.loading && !activity.busy) {
                    RequestScope pending = activity.pendingRequest;
                    // If no request was loaded, or it was made for a different query, the
                    // selection may be stale, so the stands are reloaded instead of saved.
                    if (pending == null
                            || !pending.matches(TaxiStandUtils.createStandQuery(activity))) {
                        activity.loadStands();
                    } else {
                        try {
                            JSONObject body = new JSONObject();
                            DriverServiceHelper selection = activity.selectionState;
                            // A LinkedHashSet keeps insertion order, so the ids reach the JSON
                            // array in the order they were selected.
                            LinkedHashSet selectedIds = (LinkedHashSet) selection.state;
                            ArrayList standIds = new ArrayList<>(selectedIds);
                            JSONObject request = body.put("stand_ids", new JSONArray(standIds))
                                    .put("expected_region", activity.pendingRequest.region)
                                    .put("expected_city", activity.pendingRequest.city);
                            // busy is set before the request, so further save clicks fail the
                            // check above while this one runs.
                            activity.busy = true;
                            activity.messageView.setText("Запазване…");
                            activity.updateControls();
                            // Each save gets a new, higher id, which is handed to the response
                            // handler.
                            int requestId = ++activity.requestId;
                            TaxiStandUtils.validateAndFetchStands(
                                    activity,
                                    activity.cancelToken,
                                    request,
                                    activity.pendingRequest,
                                    new MultiModeHandler(activity, requestId, 4)
                            );
                        } catch (Exception exception) {
                            // A JSON error or a synchronous failure of the request call lands
                            // here, and the controls are enabled again.
                            activity.busy = false;
                            activity.messageView.setText("Неуспешно запазване.");
                            activity.updateControls();
                        }
                    }
                }
                break;
            }
        }

    }
}
