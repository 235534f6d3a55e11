/*
 * Dialog click handler for road events with two behaviors chosen by kind. Kind 0 treats the item
 * as a list and shows info for the event at the tapped index; any other kind treats it as one
 * event and eases a map camera to it at zoom 13, but only while the controller is active, route
 * access is granted and the controller's map exists.
 */
package com.example.taxipro;

import android.content.DialogInterface;

import java.util.List;

import org.maplibre.android.camera.CameraPosition;
import org.maplibre.android.camera.CameraUpdateFactory;
import org.maplibre.android.geometry.LatLng;
import org.maplibre.android.maps.MapLibreMap;
import org.maplibre.android.utils.MathUtils;

public final class RoadEventClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final MapController owner;
    public final Object item;

    public RoadEventClickListener(MapController roadEventsMapController, Object item, int kind) {
        this.kind = kind;
        this.owner = roadEventsMapController;
        this.item = item;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        Object item = this.item;
        MapController roadEventsMapController = this.owner;
        switch (this.kind) {
            case 0:
                // which is the index of the tapped entry, so the list must follow the dialog's
                // item order.
                roadEventsMapController.showEventInfo((ApiRoadData.Event) ((List) item).get(which));
                break;

            default:
                // The controller's own map must exist even when the activity's map is the one
                // moved.
                if (roadEventsMapController.active) {
                    Map activity = roadEventsMapController.activity;
                    if (TaxiStandUtils.hasRouteAccess(activity)) {
                        MapLibreMap map = roadEventsMapController.map;
                        if (map != null) {
                            ApiRoadData.Event event = (ApiRoadData.Event) item;
                            if (activity != null) {
                                double lat = event.lat;
                                double lon = event.lon;
                                MapLibreMap activityMap = activity.mapLibre;
                                if (activityMap != null) {
                                    // With an activity present, its own map is moved, and only
                                    // when that map exists. The zoom 13 is held to the
                                    // role's zoom range.
                                    activity.cameraFollowing = false;
                                    LatLng latLng = new LatLng(lat, lon);
                                    double zoom = activity.priceRange.clampPrice(13.0);
                                    // Clamping 0 into [0, 60] always gives tilt 0; bearing and all
                                    // four padding values are 0 too.
                                    double tilt = MathUtils.clamp(0.0, 0.0, 60.0);
                                    activityMap.easeCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(latLng, zoom, tilt, 0.0, new double[]{0.0, 0.0, 0.0, 0.0})));
                                    break;
                                }
                            } else {
                                // Only when the controller has no activity is its own map moved,
                                // here with target and zoom alone.
                                map.easeCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(event.lat, event.lon), 13.0d));
                                break;
                            }
                        }
                    }
                }
                break;
        }
    }
}
