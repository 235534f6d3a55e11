/*
 * Dispatches a click to one of two behaviours, chosen by the action code fixed at construction.
 * Code 0 treats the target as an arrival card and toggles the favourite state of the flight held
 * in the card's listener; any other code dismisses the target as a banner activity. For the card,
 * the listener's kind decides the owning view: a flight board is reloaded and redrawn, while a
 * flight list only updates the card's star button. Both paths start a session after the toggle.
 */
package com.example.taxipro;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

public final class ClickActionListener implements View.OnClickListener {
    public final int action;
    public final KeyEvent.Callback target;

    public ClickActionListener(KeyEvent.Callback target, int action) {
        this.action = action;
        this.target = target;
    }

    @Override
    public final void onClick(View v) {
        KeyEvent.Callback target = this.target;
        switch (action) {
            case 0:
                ArrivalCardView arrivalCardView = (ArrivalCardView) target;
                RouteSessionHolder item = arrivalCardView.listener;
                switch (item.kind) {
                    // Kind 6 means the holder's secondary object is a flight board. Every other
                    // kind is cast to a flight list view, so a holder of another shape fails with
                    // a ClassCastException.
                    case 6:
                        FlightBoardView flightBoardView = (FlightBoardView) item.secondary;
                        Context context = flightBoardView.getContext();
                        Flight record = (Flight) item.primary;
                        boolean toggled = FlightAlerts.toggleFavorite(context, record);
                        SessionUtils.startSession(flightBoardView.getContext());
                        boolean favoritesMode = flightBoardView.favoritesMode;
                        // In favourites mode the schedule is read again from the repository, so
                        // the refreshed board shows the list after the toggle.
                        if (favoritesMode) {
                            flightBoardView.flightSchedule = FlightRepository.getAllFlights(flightBoardView.getContext());
                        }
                        flightBoardView.refreshContent();
                        // The toast appears only outside favourites mode, when the toggle returned
                        // false for a flight whose status is "A".
                        if (!favoritesMode && "A".equals(record.status) && !toggled) {
                            Toast.makeText(flightBoardView.getContext(), "Кацнал полет не може да се добави в ЛЮБИМИ",
                                    Toast.LENGTH_SHORT).show();
                        }
                        break;
                    default:
                        FlightListView flightListView = (FlightListView) item.secondary;
                        boolean z2 = FlightAlerts.toggleFavorite(flightListView.getContext(),
                                (Flight) item.primary);
                        arrivalCardView.isFavorite = z2;
                        // The button stays enabled if the card is enabled or the flight is now a
                        // favourite. For example, a disabled card whose toggle returned true still
                        // gets an enabled button.
                        boolean z3 = arrivalCardView.enabled || z2;
                        View view = arrivalCardView.favoriteButton;
                        view.setEnabled(z3);
                        arrivalCardView.updateFavoriteDescription();
                        // Invalidating redraws the button so the new enabled and favourite state
                        // becomes visible.
                        view.invalidate();
                        SessionUtils.startSession(flightListView.getContext());
                        break;
                }
                break;
            default:
                boolean z4 = FlightBannerActivity.overlayGranted;
                ((FlightBannerActivity) target).dismiss();
                break;
        }
    }
}
