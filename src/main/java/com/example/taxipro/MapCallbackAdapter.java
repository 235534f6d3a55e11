package com.example.taxipro;

/**
 * Each onCameraMove() call re-runs layoutOverlay on the target overlay.
 */
public final class MapCallbackAdapter implements org.maplibre.android.maps.MapLibreMap.OnCameraMoveListener {

    public final PanicOverlay target;

    public MapCallbackAdapter(PanicOverlay target) { this.target = target; }

    @Override
    public final void onCameraMove() { target.layoutOverlay(); }
}
