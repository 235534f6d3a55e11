package com.example.taxipro;

public final class MapReadyListener implements org.maplibre.android.maps.MapLibreMap.OnCameraIdleListener {
    public final MapController owner;
    public MapReadyListener(MapController owner) { this.owner = owner; }
    /**
     * The flag is cleared before updateMarkers, so the clusters are rebuilt for the new camera.
     */
    @Override public void onCameraIdle() { owner.initialized = false; owner.updateMarkers(); }
}
