package com.example.taxipro;

/**
 * Each c() call re-runs layoutOverlay on the target overlay.
 */
public final class MapCallbackAdapter implements org.maplibre.android.maps.r_2 {

    public final PanicOverlay target;

    public MapCallbackAdapter(PanicOverlay target) { this.target = target; }

    @Override
    public final void c() { target.layoutOverlay(); }
}
