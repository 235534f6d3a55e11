/*
 * Click handler for a FlightBoardView; its mode picks the action. Mode 0 runs the view's
 * startTask, and any other mode opens a web page in a browser.
 */
package com.example.taxipro;

import android.view.View;

public final class ClickActionListener2 implements View.OnClickListener {
    public final FlightBoardView owner;
    public final int mode;

    public ClickActionListener2(FlightBoardView owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        switch (mode) {
            case 0:
                owner.startTask.run();
                break;
            default:
                FlightBoardView flightVersion = owner;
                try {
                    // The first site is chosen only for OSL outside favorites mode. Every other
                    // case, including OSL in favorites mode, opens the second site.
                    String airportUrl = !flightVersion.favoritesMode && "OSL".equals(flightVersion.airportCode) ? "https://www.avinor.no" : "https://airlabs.co";
                    android.content.Intent intent = new android.content.Intent("android.intent.action.VIEW", android.net.Uri.parse(airportUrl));
                    flightVersion.getContext().startActivity(intent);
                } catch (android.content.ActivityNotFoundException e) {
                }
                break;
        }
    }
}
