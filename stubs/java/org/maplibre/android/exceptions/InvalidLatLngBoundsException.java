// Stand-in for MapLibre's InvalidLatLngBoundsException: bounds built from fewer than two points.
package org.maplibre.android.exceptions;

public class InvalidLatLngBoundsException extends RuntimeException {
    public InvalidLatLngBoundsException(int latLngsListSize) {
        super("Cannot create a LatLngBounds from " + latLngsListSize + " items");
    }
}
