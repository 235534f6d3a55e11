// Stand-in for MapLibre's OnMapReadyCallback: told when the map of a MapView can be used.
package org.maplibre.android.maps;

public interface OnMapReadyCallback {
    void onMapReady(MapLibreMap maplibreMap);
}
