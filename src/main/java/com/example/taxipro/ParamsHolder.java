package com.example.taxipro;

import org.maplibre.android.gestures.StandardScaleGestureDetector;
import org.maplibre.android.maps.MapLibreMap;

/**
 * Pinch listener of the Map screen: a zoom by the user ends camera following.
 */
public final class ParamsHolder implements MapLibreMap.OnScaleListener {
    public final Map params;

    /**
     * Keeps the given screen itself.
     */
    public ParamsHolder(Map p) { params = p; }

    @Override
    public void onScaleBegin(StandardScaleGestureDetector detector) {
        if (params != null && params.cameraFollowing) params.stopFollowing();
    }

    @Override
    public void onScale(StandardScaleGestureDetector detector) {
    }

    @Override
    public void onScaleEnd(StandardScaleGestureDetector detector) {
    }
}
