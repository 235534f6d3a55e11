// Stand-in for MapLibre's CameraUpdate: works out the camera a move leads to.
package org.maplibre.android.camera;

import org.maplibre.android.maps.MapLibreMap;

public interface CameraUpdate {
    CameraPosition getCameraPosition(MapLibreMap maplibreMap);
}
