// Stand-in for MapLibre's WellKnownTileServer: the tile services the SDK knows by name.
package org.maplibre.android;

public enum WellKnownTileServer {
    MapLibre,
    MapTiler,
    Mapbox
}
