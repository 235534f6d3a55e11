// Stand-in for MapLibre's gestures StandardScaleGestureDetector: the pinch that MapView reports to
// OnScaleListener (the scale factor since the last report).
package org.maplibre.android.gestures;

public class StandardScaleGestureDetector {
    private float scaleFactor = 1f;

    public float getScaleFactor() {
        return scaleFactor;
    }

    public void setScaleFactor(float scaleFactor) {
        this.scaleFactor = scaleFactor;
    }
}
