// Stand-in for MapLibre's gestures MoveGestureDetector: the one-finger drag that MapView reports
// to OnMoveListener (how far the finger went since the last report).
package org.maplibre.android.gestures;

public class MoveGestureDetector {
    private float lastDistanceX;
    private float lastDistanceY;

    public float getLastDistanceX() {
        return lastDistanceX;
    }

    public float getLastDistanceY() {
        return lastDistanceY;
    }

    public void setLastDistance(float distanceX, float distanceY) {
        lastDistanceX = distanceX;
        lastDistanceY = distanceY;
    }
}
