/*
 * Builds a Waze deep link to the selected route's destination. It tries the Waze app first, then
 * any app that opens the link, then shows a toast.
 */
package com.example.taxipro;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import java.util.Locale;

/**
 * The map's "Waze" button while a route is selected: opens Waze navigating to the route's
 * destination, or Waze's web page when the app is not installed.
 */
public final class ClickDispatcher2 implements View.OnClickListener {
    public final int mode;
    public final Map activity;
    public final DestinationItem destination;

    public ClickDispatcher2(int mode, Map activity, DestinationItem destination) {
        this.mode = mode;
        this.activity = activity;
        this.destination = destination;
    }

    @Override
    public final void onClick(View view) {
        RoutePoint target = destination.destination;
        // With no destination, or with the activity closing, the tap does nothing.
        if (target == null || activity.isFinishing() || activity.isDestroyed()) return;
        // Locale.ROOT keeps a dot as the decimal mark; 42.6977, 23.3219 becomes
        // ll=42.697700,23.321900.
        Uri uri = Uri.parse(String.format(Locale.ROOT, "https://waze.com/ul?ll=%.6f,%.6f&navigate=yes",
                target.latitude, target.longitude));
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // Limited to the Waze package, so without Waze the start throws and the catch retries
        // without that limit.
        intent.setPackage("com.waze");
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException noWaze) {
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
            } catch (ActivityNotFoundException noBrowser) {
                Toast.makeText(activity, "Waze не е наличен.", Toast.LENGTH_LONG).show();
            }
        }
    }
}
