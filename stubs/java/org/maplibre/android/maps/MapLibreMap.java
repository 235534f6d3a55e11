// Stand-in for MapLibre's MapLibreMap: the map of a MapView. It keeps the camera (clamped to the
// zoom limits), the style, the markers and the listeners, and tells the listeners about camera
// moves and taps. Moves take effect at once (no animation); nothing is rendered.
package org.maplibre.android.maps;

import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.maplibre.android.annotations.Marker;
import org.maplibre.android.annotations.MarkerOptions;
import org.maplibre.android.camera.CameraPosition;
import org.maplibre.android.camera.CameraUpdate;
import org.maplibre.android.geometry.LatLng;
import org.maplibre.android.geometry.LatLngBounds;
import org.maplibre.android.gestures.MoveGestureDetector;
import org.maplibre.android.gestures.StandardScaleGestureDetector;
import org.maplibre.android.style.layers.CircleLayer;
import org.maplibre.android.style.layers.Layer;
import org.maplibre.android.style.layers.Property;
import org.maplibre.android.style.layers.SymbolLayer;
import org.maplibre.android.style.sources.GeoJsonSource;
import org.maplibre.android.style.sources.Source;
import org.maplibre.geojson.Feature;
import org.maplibre.geojson.Point;

public final class MapLibreMap {
    public static final double DEFAULT_MIN_ZOOM = 0.0;
    public static final double DEFAULT_MAX_ZOOM = 25.5;

    private final MapView mapView;
    private final Projection projection = new Projection(this);
    private final Handler handler = new Handler(Looper.getMainLooper());
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 0, 0, 0, new double[]{0, 0, 0, 0});
    private double minZoom = DEFAULT_MIN_ZOOM;
    private double maxZoom = DEFAULT_MAX_ZOOM;
    private Style style;
    private final List<Style.OnStyleLoaded> awaitingStyle = new ArrayList<>();
    private final List<Marker> markers = new ArrayList<>();
    private long nextMarkerId = 0;
    private OnMarkerClickListener onMarkerClickListener;
    /** Camera idle is reported once no move has come for this long. */
    private static final long IDLE_DELAY_MS = 100L;
    private final Runnable idleDispatch = () -> {
        for (OnCameraIdleListener listener : this.cameraIdleListeners) listener.onCameraIdle();
    };

    final CopyOnWriteArrayList<OnCameraMoveStartedListener> cameraMoveStartedListeners = new CopyOnWriteArrayList<>();
    final CopyOnWriteArrayList<OnCameraMoveListener> cameraMoveListeners = new CopyOnWriteArrayList<>();
    final CopyOnWriteArrayList<OnCameraIdleListener> cameraIdleListeners = new CopyOnWriteArrayList<>();
    final CopyOnWriteArrayList<OnMapClickListener> mapClickListeners = new CopyOnWriteArrayList<>();
    final CopyOnWriteArrayList<OnMoveListener> moveListeners = new CopyOnWriteArrayList<>();
    final CopyOnWriteArrayList<OnScaleListener> scaleListeners = new CopyOnWriteArrayList<>();

    public interface OnCameraMoveStartedListener {
        int REASON_API_GESTURE = 1;
        int REASON_DEVELOPER_ANIMATION = 2;
        int REASON_API_ANIMATION = 3;

        void onCameraMoveStarted(int reason);
    }

    public interface OnCameraMoveListener {
        void onCameraMove();
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnMapClickListener {
        boolean onMapClick(LatLng point);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMoveListener {
        void onMoveBegin(MoveGestureDetector detector);

        void onMove(MoveGestureDetector detector);

        void onMoveEnd(MoveGestureDetector detector);
    }

    public interface OnScaleListener {
        void onScaleBegin(StandardScaleGestureDetector detector);

        void onScale(StandardScaleGestureDetector detector);

        void onScaleEnd(StandardScaleGestureDetector detector);
    }

    public interface CancelableCallback {
        void onCancel();

        void onFinish();
    }

    MapLibreMap(MapView mapView) {
        this.mapView = mapView;
    }

    int getWidth() {
        return mapView.getWidth();
    }

    int getHeight() {
        return mapView.getHeight();
    }

    // Style

    /** The new style is ready on the next pass of the main loop, as a loaded style would be. */
    public void setStyle(Style.Builder builder, final Style.OnStyleLoaded callback) {
        if (style != null) {
            style.clear();
        }
        final Style loading = builder.build();
        style = loading;
        if (callback != null) {
            awaitingStyle.add(callback);
        }
        handler.post(() -> {
            if (style != loading || mapView.isDestroyed()) return;
            loading.onDidFinishLoadingStyle();
            List<Style.OnStyleLoaded> callbacks = new ArrayList<>(awaitingStyle);
            awaitingStyle.clear();
            for (Style.OnStyleLoaded each : callbacks) each.onStyleLoaded(loading);
            mapView.invalidate();
        });
    }

    /** The style once it has loaded, else null. */
    public Style getStyle() {
        return style != null && style.isFullyLoaded() ? style : null;
    }

    // Camera

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void moveCamera(CameraUpdate update) {
        moveCamera(update, null);
    }

    public void moveCamera(CameraUpdate update, CancelableCallback callback) {
        applyCamera(update.getCameraPosition(this), OnCameraMoveStartedListener.REASON_API_ANIMATION);
        if (callback != null) handler.post(callback::onFinish);
    }

    public void easeCamera(CameraUpdate update) {
        moveCamera(update, null);
    }

    /**
     * In this stub, durationMs is ignored and the camera jumps at once, with the move listeners
     * called synchronously. MapLibre eases the camera over that time and reports each frame.
     */
    public void easeCamera(CameraUpdate update, int durationMs) {
        moveCamera(update, null);
    }

    /**
     * The callback's onFinish is posted to the main loop right after the jump in this stub, so a
     * caller never sees onCancel. MapLibre calls it when the animation ends, or calls onCancel
     * when the animation is interrupted.
     */
    public void easeCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        moveCamera(update, callback);
    }

    /** Moves are never animated here, so there is nothing to stop. */
    public void cancelTransitions() {
    }

    public void setMinZoomPreference(double minZoom) {
        this.minZoom = Math.max(DEFAULT_MIN_ZOOM, Math.min(DEFAULT_MAX_ZOOM, minZoom));
        if (camera.zoom < this.minZoom) applyCamera(new CameraPosition(null, this.minZoom, -1, -1, null), 0);
    }

    public void setMaxZoomPreference(double maxZoom) {
        this.maxZoom = Math.max(DEFAULT_MIN_ZOOM, Math.min(DEFAULT_MAX_ZOOM, maxZoom));
        if (camera.zoom > this.maxZoom) applyCamera(new CameraPosition(null, this.maxZoom, -1, -1, null), 0);
    }

    public Projection getProjection() {
        return projection;
    }

    /** The camera that shows the whole box inside the padding (left, top, right, bottom). */
    public CameraPosition getCameraForLatLngBounds(LatLngBounds bounds, int[] padding) {
        double width = Math.max(1, getWidth() - padding[0] - padding[2]);
        double height = Math.max(1, getHeight() - padding[1] - padding[3]);
        double west = Projection.mercatorX(bounds.longitudeWest), east = Projection.mercatorX(bounds.longitudeEast);
        double north = Projection.mercatorY(bounds.latitudeNorth), south = Projection.mercatorY(bounds.latitudeSouth);
        double spanX = Math.max(1e-12, east - west), spanY = Math.max(1e-12, south - north);
        double zoom = Math.log(Math.min(width / (spanX * Projection.TILE_SIZE), height / (spanY * Projection.TILE_SIZE))) / Math.log(2);
        LatLng center = new LatLng(Projection.latitude((north + south) / 2), Projection.longitude((west + east) / 2));
        double[] cameraPadding = {padding[0], padding[1], padding[2], padding[3]};
        return new CameraPosition(center, Math.max(minZoom, Math.min(maxZoom, zoom)), camera.tilt, camera.bearing, cameraPadding);
    }

    /** -1 zoom, tilt or bearing and a null target or padding keep the current value. */
    void applyCamera(CameraPosition wanted, int reason) {
        LatLng target = wanted.target != null ? wanted.target : camera.target;
        double zoom = wanted.zoom < 0 ? camera.zoom : wanted.zoom;
        zoom = Math.max(minZoom, Math.min(maxZoom, zoom));
        double tilt = wanted.tilt < 0 ? camera.tilt : Math.min(60.0, wanted.tilt);
        double bearing = wanted.bearing == -1 ? camera.bearing : wanted.bearing;
        double[] padding = wanted.padding != null ? wanted.padding.clone() : camera.padding;
        double lat = Math.max(-Projection.MAX_LATITUDE, Math.min(Projection.MAX_LATITUDE, target.getLatitude()));
        camera = new CameraPosition(new LatLng(lat, target.getLongitude()), zoom, tilt, bearing, padding);
        for (OnCameraMoveStartedListener listener : cameraMoveStartedListeners) listener.onCameraMoveStarted(reason);
        for (OnCameraMoveListener listener : cameraMoveListeners) listener.onCameraMove();
        handler.removeCallbacks(idleDispatch);
        handler.postDelayed(idleDispatch, IDLE_DELAY_MS);
        mapView.invalidate();
    }

    // Listeners

    public void addOnCameraMoveStartedListener(OnCameraMoveStartedListener listener) { cameraMoveStartedListeners.add(listener); }

    public void removeOnCameraMoveStartedListener(OnCameraMoveStartedListener listener) { cameraMoveStartedListeners.remove(listener); }

    public void addOnCameraMoveListener(OnCameraMoveListener listener) { cameraMoveListeners.add(listener); }

    public void removeOnCameraMoveListener(OnCameraMoveListener listener) { cameraMoveListeners.remove(listener); }

    public void addOnCameraIdleListener(OnCameraIdleListener listener) { cameraIdleListeners.add(listener); }

    public void removeOnCameraIdleListener(OnCameraIdleListener listener) { cameraIdleListeners.remove(listener); }

    public void addOnMapClickListener(OnMapClickListener listener) { mapClickListeners.add(listener); }

    public void removeOnMapClickListener(OnMapClickListener listener) { mapClickListeners.remove(listener); }

    public void addOnMoveListener(OnMoveListener listener) { moveListeners.add(listener); }

    public void addOnScaleListener(OnScaleListener listener) { scaleListeners.add(listener); }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) { onMarkerClickListener = listener; }

    // Markers

    /** Markers live in this style layer (over the source of the same name), as in MapLibre. */
    static final String ANNOTATION_LAYER = "org.maplibre.annotations.points";
    static final String ANNOTATION_SOURCE = "org.maplibre.annotations";

    public Marker addMarker(MarkerOptions markerOptions) {
        Marker marker = markerOptions.getMarker();
        marker.setId(nextMarkerId++);
        markers.add(marker);
        Style current = getStyle();
        if (current != null && current.getLayer(ANNOTATION_LAYER) == null) {
            if (current.getSource(ANNOTATION_SOURCE) == null) current.addSource(new GeoJsonSource(ANNOTATION_SOURCE));
            current.addLayer(new SymbolLayer(ANNOTATION_LAYER, ANNOTATION_SOURCE));
        }
        mapView.invalidate();
        return marker;
    }

    public List<Marker> getMarkers() {
        return new ArrayList<>(markers);
    }

    public void removeMarker(Marker marker) {
        markers.remove(marker);
        mapView.invalidate();
    }

    // Queries

    public List<Feature> queryRenderedFeatures(PointF coordinates, String... layerIds) {
        return queryRenderedFeatures(new RectF(coordinates.x - 1, coordinates.y - 1, coordinates.x + 1, coordinates.y + 1), layerIds);
    }

    /**
     * The point features of GeoJSON sources drawn by the given layers (all layers if none are given)
     * whose position falls in the box, top layer first. Symbol layers count the icon's size around
     * the point, circle layers the circle radius.
     */
    public List<Feature> queryRenderedFeatures(RectF coordinates, String... layerIds) {
        Style current = getStyle();
        if (current == null) return Collections.emptyList();
        List<Layer> layers = current.getLayers();
        Collections.reverse(layers);
        List<Feature> found = new ArrayList<>();
        for (Layer layer : layers) {
            if (layerIds != null && layerIds.length > 0 && !java.util.Arrays.asList(layerIds).contains(layer.getId())) continue;
            if (Property.NONE.equals(layer.getVisibility().value) || camera.zoom < layer.getMinZoom() || camera.zoom >= layer.getMaxZoom()) continue;
            String sourceId;
            float reach;
            if (layer instanceof SymbolLayer) {
                sourceId = ((SymbolLayer) layer).getSourceId();
                reach = 12 * mapView.getResources().getDisplayMetrics().density;
            } else if (layer instanceof CircleLayer) {
                sourceId = ((CircleLayer) layer).getSourceId();
                Object radius = ((CircleLayer) layer).getCircleRadius().value;
                reach = (radius instanceof Number ? ((Number) radius).floatValue() : 5f) * mapView.getResources().getDisplayMetrics().density;
            } else {
                continue;
            }
            Source source = current.getSource(sourceId);
            if (!(source instanceof GeoJsonSource)) continue;
            RectF area = new RectF(coordinates.left - reach, coordinates.top - reach, coordinates.right + reach, coordinates.bottom + reach);
            for (Feature feature : ((GeoJsonSource) source).querySourceFeatures(null)) {
                if (!(feature.geometry() instanceof Point)) continue;
                Point point = (Point) feature.geometry();
                PointF screen = projection.toScreenLocation(new LatLng(point.latitude(), point.longitude()));
                if (area.contains(screen.x, screen.y)) found.add(feature);
            }
        }
        return found;
    }

    // Taps and drags from the MapView

    /** A marker whose icon (anchored at its bottom centre) covers the point gets the tap first. */
    boolean onTap(PointF point) {
        List<Marker> list = new ArrayList<>(markers);
        Collections.reverse(list);
        for (Marker marker : list) {
            PointF at = projection.toScreenLocation(marker.getPosition());
            float w = 20, h = 20;
            if (marker.getIcon() != null && marker.getIcon().getBitmap() != null) {
                w = marker.getIcon().getBitmap().getWidth();
                h = marker.getIcon().getBitmap().getHeight();
            }
            if (point.x >= at.x - w / 2 && point.x <= at.x + w / 2 && point.y >= at.y - h && point.y <= at.y) {
                if (onMarkerClickListener != null && onMarkerClickListener.onMarkerClick(marker)) return true;
                break;
            }
        }
        LatLng latLng = projection.fromScreenLocation(point);
        for (OnMapClickListener listener : mapClickListeners) {
            if (listener.onMapClick(latLng)) return true;
        }
        return false;
    }

    void onMoveBegin(MoveGestureDetector detector) {
        for (OnMoveListener listener : moveListeners) listener.onMoveBegin(detector);
    }

    /** Shifts the camera so that the map follows the finger. */
    void onMove(MoveGestureDetector detector) {
        PointF focal = projection.focalPoint(camera);
        LatLng target = projection.fromScreenLocation(new PointF(focal.x + detector.getLastDistanceX(), focal.y + detector.getLastDistanceY()));
        applyCamera(new CameraPosition(target, -1, -1, -1, null), OnCameraMoveStartedListener.REASON_API_GESTURE);
        for (OnMoveListener listener : moveListeners) listener.onMove(detector);
    }

    void onMoveEnd(MoveGestureDetector detector) {
        for (OnMoveListener listener : moveListeners) listener.onMoveEnd(detector);
    }

    void onScaleBegin(StandardScaleGestureDetector detector) {
        for (OnScaleListener listener : scaleListeners) listener.onScaleBegin(detector);
    }

    /** Zooms by the pinch's scale factor. */
    void onScale(StandardScaleGestureDetector detector) {
        double zoom = camera.zoom + Math.log(detector.getScaleFactor()) / Math.log(2);
        applyCamera(new CameraPosition(null, zoom, -1, -1, null), OnCameraMoveStartedListener.REASON_API_GESTURE);
        for (OnScaleListener listener : scaleListeners) listener.onScale(detector);
    }

    void onScaleEnd(StandardScaleGestureDetector detector) {
        for (OnScaleListener listener : scaleListeners) listener.onScaleEnd(detector);
    }
}
