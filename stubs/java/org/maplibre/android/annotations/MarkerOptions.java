// Stand-in for MapLibre's MarkerOptions: what a Marker is built from.
package org.maplibre.android.annotations;

import org.maplibre.android.geometry.LatLng;

public final class MarkerOptions {
    private LatLng position;
    private Icon icon;

    public MarkerOptions() {
    }

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions icon(Icon icon) {
        this.icon = icon;
        return this;
    }

    public LatLng getPosition() {
        return position;
    }

    public Icon getIcon() {
        return icon;
    }

    /**
     * A missing position throws IllegalStateException in this stub, whereas MapLibre throws its
     * InvalidMarkerPositionException.
     */
    public Marker getMarker() {
        if (position == null) {
            throw new IllegalStateException("Failed to build marker: no position set");
        }
        return new Marker(this);
    }
}
