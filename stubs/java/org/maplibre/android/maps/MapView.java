// Stand-in for MapLibre's MapView: a FrameLayout that holds a MapLibreMap and draws a flat
// background (no tiles, no rendering). It hands the map to getMapAsync callbacks, keeps the
// camera across a saved instance state, and turns taps, drags and pinches into map events.
package org.maplibre.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import org.maplibre.android.camera.CameraPosition;
import org.maplibre.android.geometry.LatLng;
import org.maplibre.android.gestures.MoveGestureDetector;
import org.maplibre.android.gestures.StandardScaleGestureDetector;

public class MapView extends FrameLayout {
    private static final String STATE_HAS_SAVED_STATE = "maplibre_savedState";
    private static final String STATE_CAMERA_POSITION = "maplibre_cameraPosition";
    private static final int BACKGROUND_COLOR = Color.rgb(0xF2, 0xF3, 0xF0);

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final MapLibreMap maplibreMap;
    private final List<OnMapReadyCallback> mapReadyCallbacks = new ArrayList<>();
    private Bundle savedInstanceState;
    private boolean destroyed;
    private boolean started;

    private final MoveGestureDetector moveDetector = new MoveGestureDetector();
    private final StandardScaleGestureDetector scaleDetector = new StandardScaleGestureDetector();
    private ScaleGestureDetector pinch;
    private float downX, downY, lastX, lastY;
    private boolean moving, scaling;

    public MapView(Context context) {
        super(context);
        maplibreMap = new MapLibreMap(this);
        initialize(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        maplibreMap = new MapLibreMap(this);
        initialize(context);
    }

    public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        maplibreMap = new MapLibreMap(this);
        initialize(context);
    }

    private void initialize(Context context) {
        setWillNotDraw(false);
        setClickable(true);
        pinch = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                scaling = true;
                scaleDetector.setScaleFactor(1f);
                maplibreMap.onScaleBegin(scaleDetector);
                return true;
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                scaleDetector.setScaleFactor(detector.getScaleFactor());
                maplibreMap.onScale(scaleDetector);
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                maplibreMap.onScaleEnd(scaleDetector);
            }
        });
    }

    // Lifecycle, called by the activity that holds the view.

    /** A bundle saved by onSaveInstanceState brings the camera back when the map is ready. */
    public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null && savedInstanceState.getBoolean(STATE_HAS_SAVED_STATE)) {
            this.savedInstanceState = savedInstanceState;
        }
    }

    public void onStart() {
        started = true;
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
        started = false;
    }

    public void onLowMemory() {
    }

    public void onDestroy() {
        destroyed = true;
        mapReadyCallbacks.clear();
        handler.removeCallbacksAndMessages(null);
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean(STATE_HAS_SAVED_STATE, true);
        CameraPosition camera = maplibreMap.getCameraPosition();
        outState.putDoubleArray(STATE_CAMERA_POSITION, new double[]{camera.target.getLatitude(),
                camera.target.getLongitude(), camera.zoom, camera.tilt, camera.bearing});
    }

    public boolean isDestroyed() {
        return destroyed;
    }

    /** The callback gets the map on the next pass of the main loop. */
    public void getMapAsync(final OnMapReadyCallback callback) {
        if (destroyed) return;
        mapReadyCallbacks.add(callback);
        handler.post(this::dispatchMapReady);
    }

    private void dispatchMapReady() {
        if (destroyed) return;
        if (savedInstanceState != null) {
            double[] c = savedInstanceState.getDoubleArray(STATE_CAMERA_POSITION);
            savedInstanceState = null;
            if (c != null && c.length == 5) {
                maplibreMap.applyCamera(new CameraPosition(new LatLng(c[0], c[1]), c[2], c[3], c[4], null), 0);
            }
        }
        List<OnMapReadyCallback> callbacks = new ArrayList<>(mapReadyCallbacks);
        mapReadyCallbacks.clear();
        for (OnMapReadyCallback callback : callbacks) callback.onMapReady(maplibreMap);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(BACKGROUND_COLOR);
        super.onDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (destroyed) return false;
        pinch.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                downY = lastY = event.getY();
                moving = false;
                scaling = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (scaling || event.getPointerCount() > 1) return true;
                float slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                if (!moving && Math.hypot(event.getX() - downX, event.getY() - downY) > slop) {
                    moving = true;
                    maplibreMap.onMoveBegin(moveDetector);
                }
                if (moving) {
                    moveDetector.setLastDistance(lastX - event.getX(), lastY - event.getY());
                    maplibreMap.onMove(moveDetector);
                }
                lastX = event.getX();
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                if (moving) {
                    maplibreMap.onMoveEnd(moveDetector);
                } else if (!scaling) {
                    maplibreMap.onTap(new PointF(event.getX(), event.getY()));
                    performClick();
                }
                moving = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (moving) maplibreMap.onMoveEnd(moveDetector);
                moving = false;
                return true;
            default:
                return true;
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
