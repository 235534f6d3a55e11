package com.example.taxipro;

import android.content.DialogInterface;

import java.util.List;

import org.maplibre.android.camera.CameraPosition;
import org.maplibre.android.geometry.LatLng;

import camera.PositionUpdate;
import util.JsonElements;

/**
 * Dialog click handler for road events. Kind 0 treats item as a list and opens the event at the
 * tapped index; any other kind moves the map to a single event.
 */
public final class RoadEventClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final RoadEventsMapController owner;
    public final Object item;

    public RoadEventClickListener(RoadEventsMapController roadEventsMapController, Object item, int kind) {
        this.kind = kind;
        this.owner = roadEventsMapController;
        this.item = item;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        Object item = this.item;
        RoadEventsMapController roadEventsMapController = this.owner;
        switch (this.kind) {
            case 0:
                // which is the tapped row index, so the list order must match the order of the
                // dialog rows.
                roadEventsMapController.showEventInfo((ApiRoadData.Event) ((List) item).get(which));
                break;

            default:
                // Nothing happens unless the controller is active, route access is allowed and the
                // controller has a map.
                if (roadEventsMapController.active) {
                    Map activity = roadEventsMapController.activity;
                    if (TaxiStandUtils.hasRouteAccess(activity)) {
                        org.maplibre.android.maps.v_2 map = roadEventsMapController.map;
                        if (map != null) {
                            ApiRoadData.Event event = (ApiRoadData.Event) item;
                            if (activity != null) {
                                double lat = event.lat;
                                double lon = event.lon;
                                org.maplibre.android.maps.v_2 activityMap = activity.map;
                                if (activityMap != null) {
                                    // With an activity present, its own map is moved, and only
                                    // when that map exists. The base zoom is 13, scaled by
                                    // zoomScaler.
                                    activity.autoCenter = false;
                                    LatLng latLng = new LatLng(lat, lon);
                                    double zoom = activity.zoomScaler.scale(13.0);
                                    double tilt = JsonElements.limit(0.0, 60.0);
                                    activityMap.b(com.bumptech.glide.c_2.u(new CameraPosition(latLng, zoom, tilt, 0.0, new double[]{0.0, 0.0, 0.0, 0.0})));
                                    break;
                                }
                            } else {
                                // Without an activity, the controller's map is moved to the event
                                // at zoom 13.
                                map.b(new PositionUpdate(new LatLng(event.lat, event.lon), -1.0d, -1.0d, 13.0d, null));
                                break;
                            }
                        }
                    }
                }
                break;
        }
    }
}
