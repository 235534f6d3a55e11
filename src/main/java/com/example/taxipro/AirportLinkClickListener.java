/*
 * Opens an airport information website when the link is clicked, one site for OSL and another for
 * every other code, in whatever app handles VIEW intents.
 */
package com.example.taxipro;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

public final class AirportLinkClickListener implements View.OnClickListener {
    public final FlightListView view;
    public final String airportCode;

    public AirportLinkClickListener(FlightListView view, String airportCode) {
        this.view = view;
        this.airportCode = airportCode;
    }

    @Override
    public final void onClick(View view) {
        try {
            Context context = this.view.getContext();
            // Calling equals on the constant keeps a null airportCode valid; null gets the default
            // site.
            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(
                    "OSL".equals(airportCode) ? "https://www.avinor.no" : "https://airlabs.co"));
            // With no app able to open the link, the exception is swallowed and the click does
            // nothing.
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
        }
    }
}
