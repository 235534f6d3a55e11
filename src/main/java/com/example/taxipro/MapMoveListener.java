/*
 * Marks its MapController as initialized as soon as the map camera starts moving, for any reason;
 * the move-reason argument is ignored.
 */
package com.example.taxipro;

public final class MapMoveListener implements org.maplibre.android.maps.MapLibreMap.OnCameraMoveStartedListener {
    public final MapController owner;

    public MapMoveListener(MapController owner) {
        this.owner = owner;
    }

    @Override
    public final void onCameraMoveStarted(int i) {
        MapController mapController = this.owner;
        mapController.initialized = true;
    }
}
