// Stand-in for MapLibre's CannotAddSourceException: a source id already in the style.
package org.maplibre.android.style.sources;

public class CannotAddSourceException extends RuntimeException {
    public CannotAddSourceException(String message) {
        super(message);
    }
}
