package com.example.taxipro;

import org.maplibre.android.gestures.MoveGestureDetector;
import org.maplibre.android.maps.MapLibreMap;

/**
 * Drag listener of the Map screen: a drag by the user ends camera following.
 */
public final class MapHolder implements MapLibreMap.OnMoveListener {

    public final Map a;

    /**
     * Keeps the passed screen itself; null is accepted.
     */
    public MapHolder(Map m) {
        a = m;
    }

    @Override
    public void onMoveBegin(MoveGestureDetector detector) {
        if (a != null && a.cameraFollowing) a.stopFollowing();
    }

    @Override
    public void onMove(MoveGestureDetector detector) {
    }

    @Override
    public void onMoveEnd(MoveGestureDetector detector) {
    }
}
