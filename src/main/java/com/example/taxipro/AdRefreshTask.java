/*
 * Runnable posted for a FlightBoardView, where action picks the work. Action 0 syncs favorites for
 * route "ALL" and reloads the schedule in favorites mode. Action 1 only reloads the schedule, and
 * only in favorites mode. Any other value starts a background flight-source load. Every branch
 * does nothing unless the view is attached and visible, and each one redraws through
 * refreshContent.
 */
package com.example.taxipro;

import android.content.Context;

import java.util.Collections;

import app.alert.ActionRunnable;

public final class AdRefreshTask implements Runnable {
    public final FlightBoardView host;
    public final int action;


    public AdRefreshTask(FlightBoardView host, int action) {
        this.action = action;
        this.host = host;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0:
                FlightBoardView host = this.host;
                if (host.attached && host.visible) {
                    // The sync gets false and a RouteInfo with an empty list, stamped with the
                    // current time.
                    FlightAlerts.syncFavorites(host.getContext(),
                            new RouteInfo("ALL", Collections.emptyList(), System.currentTimeMillis()), false);
                    if (host.favoritesMode) host.flightSchedule = FlightRepository.getAllFlights(host.getContext());
                    host.refreshContent();
                }
                break;
            case 1:
                host = this.host;
                if (host.attached && host.visible && host.favoritesMode) {
                    host.flightSchedule = FlightRepository.getAllFlights(host.getContext());
                    host.refreshContent();
                }
                break;
            default:
                FlightBoardView host1 = this.host;
                // Returns when a load is already running, so only one source thread runs per view;
                // favorites mode uses the local schedule instead.
                if (!host1.attached || !host1.visible || host1.loading || host1.favoritesMode) return;
                // loading and statusText are set and drawn before the thread starts, so the board
                // shows the loading state right away.
                host1.loading = true;
                host1.statusText = "Зареждане…";
                host1.refreshContent();
                // The token lets the worker drop results of an older refresh.
                int token = ++host1.refreshToken;
                Context context1 = host1.getContext();
                // Driver id and token are read on this thread and handed to the worker together
                // with the refresh token.
                RouteSessionHolder sourceDriverId = new RouteSessionHolder(TaxiUtils2.getDriverId(context1), ApiSecrets.token);
                new Thread(new ActionRunnable(token, 2, this, sourceDriverId), "TaxiPro-flight-source").start();
                break;
        }
    }

}
