// Stand-in for MapLibre's MapView: a FrameLayout that holds a MapLibreMap and draws a flat
// background (no tiles, no rendering). It hands the map to getMapAsync callbacks, keeps the
// camera across a saved instance state, and turns taps, drags and pinches into map events. It draws
// the point features of the visible symbol and circle layers as dots and the markers' icons, and
// its content description says what it shows (camera, features per layer, markers).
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

    /**
     * onResume, onPause and onLowMemory do nothing in this stub. MapLibre's MapView hands them to
     * its renderer and native map.
     */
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

    /**
     * Only target latitude, longitude, zoom, tilt and bearing are saved here. Padding, UI settings
     * and the other map state that MapLibre's MapView writes to the bundle are not kept.
     */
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
        // This stub always posts the callback to the main loop and silently drops it after
        // onDestroy. MapLibre calls onMapReady at once when the map is already ready, and queues
        // it only while the map is still being created.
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
        Style shown = maplibreMap.getStyle();
        if (shown != null && shown.getLayer("background") instanceof org.maplibre.android.style.layers.BackgroundLayer) {
            Object color = ((org.maplibre.android.style.layers.BackgroundLayer) shown.getLayer("background")).getBackgroundColor().value;
            if (color instanceof String && ((String) color).startsWith("#")) canvas.drawColor(Color.parseColor((String) color));
        }
        android.graphics.Paint paint = new android.graphics.Paint(android.graphics.Paint.ANTI_ALIAS_FLAG);
        float radius = 5 * getResources().getDisplayMetrics().density;
        paint.setStyle(android.graphics.Paint.Style.STROKE);
        paint.setStrokeWidth(radius / 2);
        for (java.util.Map.Entry<org.maplibre.android.style.layers.Layer, List<org.maplibre.geojson.Point>> e : shownPoints().entrySet()) {
            if (!(e.getKey() instanceof org.maplibre.android.style.layers.LineLayer)) continue;
            Object color = ((org.maplibre.android.style.layers.LineLayer) e.getKey()).getLineColor().value;
            paint.setColor(color instanceof String && ((String) color).startsWith("#") ? Color.parseColor((String) color) : Color.BLACK);
            android.graphics.Path path = new android.graphics.Path();
            for (org.maplibre.geojson.Point p : e.getValue()) {
                PointF at = maplibreMap.getProjection().toScreenLocation(new LatLng(p.latitude(), p.longitude()));
                if (path.isEmpty()) path.moveTo(at.x, at.y); else path.lineTo(at.x, at.y);
            }
            canvas.drawPath(path, paint);
        }
        paint.setStyle(android.graphics.Paint.Style.FILL);
        for (java.util.Map.Entry<org.maplibre.android.style.layers.Layer, List<org.maplibre.geojson.Point>> e : shownPoints().entrySet()) {
            if (e.getKey() instanceof org.maplibre.android.style.layers.LineLayer) continue;
            paint.setColor(Color.HSVToColor(new float[]{(e.getKey().getId().hashCode() & 0x7fffffff) % 360, 0.8f, 0.8f}));
            for (org.maplibre.geojson.Point p : e.getValue()) {
                PointF at = maplibreMap.getProjection().toScreenLocation(new LatLng(p.latitude(), p.longitude()));
                canvas.drawCircle(at.x, at.y, radius, paint);
            }
        }
        for (org.maplibre.android.annotations.Marker m : maplibreMap.getMarkers()) {
            PointF at = maplibreMap.getProjection().toScreenLocation(m.getPosition());
            android.graphics.Bitmap icon = m.getIcon() == null ? null : m.getIcon().getBitmap();
            if (icon != null) canvas.drawBitmap(icon, at.x - icon.getWidth() / 2f, at.y - icon.getHeight(), null);
        }
        super.onDraw(canvas);
    }

    /**
     * The point features of each visible symbol or circle layer over a GeoJSON source, at this zoom,
     * and the points of each visible line layer's lines.
     */
    private java.util.Map<org.maplibre.android.style.layers.Layer, List<org.maplibre.geojson.Point>> shownPoints() {
        java.util.Map<org.maplibre.android.style.layers.Layer, List<org.maplibre.geojson.Point>> out = new java.util.LinkedHashMap<>();
        Style style = maplibreMap.getStyle();
        if (style == null) return out;
        double zoom = maplibreMap.getCameraPosition().zoom;
        for (org.maplibre.android.style.layers.Layer layer : style.getLayers()) {
            String sourceId = layer instanceof org.maplibre.android.style.layers.SymbolLayer ? ((org.maplibre.android.style.layers.SymbolLayer) layer).getSourceId()
                    : layer instanceof org.maplibre.android.style.layers.CircleLayer ? ((org.maplibre.android.style.layers.CircleLayer) layer).getSourceId()
                    : layer instanceof org.maplibre.android.style.layers.LineLayer ? ((org.maplibre.android.style.layers.LineLayer) layer).getSourceId() : null;
            if (sourceId == null || "none".equals(layer.getVisibility().value) || zoom < layer.getMinZoom() || zoom >= layer.getMaxZoom()) continue;
            org.maplibre.android.style.sources.Source source = style.getSource(sourceId);
            if (!(source instanceof org.maplibre.android.style.sources.GeoJsonSource)) continue;
            List<org.maplibre.geojson.Point> points = new ArrayList<>();
            for (org.maplibre.geojson.Feature f : ((org.maplibre.android.style.sources.GeoJsonSource) source).querySourceFeatures(null)) {
                if (f.geometry() instanceof org.maplibre.geojson.Point) points.add((org.maplibre.geojson.Point) f.geometry());
                if (f.geometry() instanceof org.maplibre.geojson.LineString) points.addAll(((org.maplibre.geojson.LineString) f.geometry()).coordinates());
            }
            if (!points.isEmpty()) out.put(layer, points);
        }
        return out;
    }

    /** What the map shows: "map 43.21410,27.91470 z14.0; taxipro-car-layer 1; ...; markers 2". */
    @Override
    public CharSequence getContentDescription() {
        CameraPosition camera = maplibreMap.getCameraPosition();
        StringBuilder text = new StringBuilder(String.format(java.util.Locale.ROOT, "map %.5f,%.5f z%.1f",
                camera.target.getLatitude(), camera.target.getLongitude(), camera.zoom));
        for (java.util.Map.Entry<org.maplibre.android.style.layers.Layer, List<org.maplibre.geojson.Point>> e : shownPoints().entrySet()) {
            text.append("; ").append(e.getKey().getId()).append(' ').append(e.getValue().size())
                    .append(e.getKey() instanceof org.maplibre.android.style.layers.LineLayer ? " points" : "");
        }
        if (!maplibreMap.getMarkers().isEmpty()) text.append("; markers ").append(maplibreMap.getMarkers().size());
        return text;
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
