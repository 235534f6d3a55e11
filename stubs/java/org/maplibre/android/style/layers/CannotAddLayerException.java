// Stand-in for MapLibre's CannotAddLayerException: a layer id already in the style, or a missing
// reference layer.
package org.maplibre.android.style.layers;

public class CannotAddLayerException extends RuntimeException {
    public CannotAddLayerException(String message) {
        super(message);
    }
}
