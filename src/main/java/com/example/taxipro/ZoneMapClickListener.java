/*
 * Routes clicks on the zone map screen by action code. Codes 0 to 3 set the radius to 15, 25, 35
 * or 45 meters, code 4 closes the activity, and any other code opens the details screen.
 */
package com.example.taxipro;

import android.content.Intent;
import android.view.View;

public final class ZoneMapClickListener implements View.OnClickListener {

    public final int action;
    public final ZoneCreateMapActivity activity;

    public ZoneMapClickListener(ZoneCreateMapActivity zoneCreateMapActivity, int i) {
        this.action = i;
        this.activity = zoneCreateMapActivity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                this.activity.setRadiusMeters(15);
                break;
            case 1:
                this.activity.setRadiusMeters(25);
                break;
            case 2:
                this.activity.setRadiusMeters(35);
                break;
            case 3:
                this.activity.setRadiusMeters(45);
                break;
            case 4:
                this.activity.finish();
                break;
            default:
                // The details screen opens only with a chosen center and a positive radius, and
                // the radius is truncated to int, so 35.9 becomes 35; otherwise the click does
                // nothing.
                ZoneCreateMapActivity zoneCreateMapActivity = this.activity;
                if (zoneCreateMapActivity.center != null && !(zoneCreateMapActivity.radiusMeters <= 0.0d)) {
                    Intent intent = new Intent(zoneCreateMapActivity, ZoneCreateDetailsActivity.class);
                    intent.putExtra("lat", zoneCreateMapActivity.center.getLatitude());
                    intent.putExtra("lng", zoneCreateMapActivity.center.getLongitude());
                    intent.putExtra("radius", (int) zoneCreateMapActivity.radiusMeters);
                    zoneCreateMapActivity.startActivity(intent);
                    break;
                }
                break;
        }
    }
}
