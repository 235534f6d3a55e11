/*
 * Map screen for drawing a circular zone and showing existing ones with MapLibre. onCreate sets up
 * MapLibre and its tile cache, inflates the MapView and wires six buttons to ZoneMapClickListener
 * kinds 0 to 5. Every lifecycle callback is passed on to the MapView. When the map is ready it
 * loads a remote style and adds a click listener. refreshExistingZones, drawCircle and drawHandle
 * each return while style is null. center, handle and radiusMeters hold the circle being edited,
 * and zones holds the ZoneDraft entries that refreshExistingZones draws.
 */
package com.example.taxipro;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageButton;

import java.util.ArrayList;
import java.util.Collections;

import org.maplibre.android.MapLibre;
import org.maplibre.android.geometry.LatLng;
import org.maplibre.android.WellKnownTileServer;
import org.maplibre.android.maps.MapLibreMap;
import org.maplibre.android.maps.MapView;
import org.maplibre.android.maps.OnMapReadyCallback;
import org.maplibre.android.maps.Style;
import org.maplibre.android.offline.OfflineManager;
import org.maplibre.android.style.sources.GeoJsonSource;
import org.maplibre.geojson.Feature;
import org.maplibre.geojson.FeatureCollection;
import org.maplibre.geojson.Point;
import org.maplibre.geojson.Polygon;

public class ZoneCreateMapActivity extends BaseActivity implements OnMapReadyCallback {

    public static final int UNSET;

    public MapView mapView;
    public MapLibreMap map;
    public Style style;

    public LatLng center;        // точка-центр
    public LatLng handle;        // точка-ручка (на радиусе)
    /**
     * Radius in metres of the circle being edited. drawCircle skips values of 0 or less.
     */
    public double radiusMeters = 0;

    /**
     * This raw list is read back as ZoneDraft in refreshExistingZones, so it must hold only
     * ZoneDraft objects.
     */
    public final ArrayList zones = new ArrayList<ZoneDraft>();

    static {
        UNSET = 0;
    }

    /**
     * Approximates a circle as a 64-sided polygon. At each bearing it takes the destination point
     * on a sphere of radius 6378137 m. Here d is the radius as a central angle, so 1000 m gives
     * about 0.000157 radians.
     */
    public static Feature circleFeature(LatLng center, double radiusMeters) {

        double R = 6378137.0;
        int POINTS = 64;

        ArrayList<Point> pts = new ArrayList<>();
        double lat = Math.toRadians(center.getLatitude());
        double lon = Math.toRadians(center.getLongitude());
        double d = radiusMeters / R;

        // The loop runs 65 times, so the last point at bearing 360 repeats the first and closes
        // the ring, as a GeoJSON polygon requires.
        for (int i = 0; i <= POINTS; i++) {
            double bearing = Math.toRadians(360.0 * i / POINTS);

            double lat2 = Math.asin(
                    Math.sin(lat) * Math.cos(d) +
                            Math.cos(lat) * Math.sin(d) * Math.cos(bearing));

            double lon2 = lon + Math.atan2(
                    Math.sin(bearing) * Math.sin(d) * Math.cos(lat),
                    Math.cos(d) - Math.sin(lat) * Math.sin(lat2));

            pts.add(Point.fromLngLat(Math.toDegrees(lon2), Math.toDegrees(lat2)));
        }

        return Feature.fromGeometry(Polygon.fromLngLats(Collections.singletonList(pts)));
    }

    @Override
    public final void onCreate(Bundle b) {
        super.onCreate(b);
        // MapLibre must be initialised before a layout containing a MapView is inflated.
        MapLibre.getInstance(this, "", WellKnownTileServer.MapLibre);

        OfflineManager o = OfflineManager.getInstance(this);
        // 500 * 1024 * 1024 is 524,288,000 bytes, which still fits in an int.
        o.setMaximumAmbientCacheSize(500 * 1024 * 1024, new NoOpFileSourceCallback());

        setContentView(R.layout.activity_zone_create_map);
        mapView = findViewById(R.id.withClusterMap);
        // restore the map state saved by onSaveInstanceState
        mapView.onCreate(b);
        // Map setup continues in onMapReady once the map is available.
        mapView.getMapAsync(this);

        ImageButton minusButton = findViewById(R.id.btnSaveMinusZone);
        minusButton.setOnClickListener(new ZoneMapClickListener(this, 4));

        ImageButton plusButton = findViewById(R.id.btnSavePlusZone);
        plusButton.setOnClickListener(new ZoneMapClickListener(this, 5));

        View btn = findViewById(R.id.btnBalanced);
        btn.setOnClickListener(new ZoneMapClickListener(this, 0));

        View btnPopulated = findViewById(R.id.btnPopulated);
        btnPopulated.setOnClickListener(new ZoneMapClickListener(this, 1));

        View btnNightPopulated = findViewById(R.id.btnBigCity);
        btnNightPopulated.setOnClickListener(new ZoneMapClickListener(this, 2));

        View btnExurban = findViewById(R.id.btnPlane);
        btnExurban.setOnClickListener(new ZoneMapClickListener(this, 3));
    }

    @Override
    public final void onStart() {
        super.onStart();
        mapView.onStart();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // The map is resumed after super.onResume and paused before super.onPause.
        mapView.onResume();
    }

    @Override
    public final void onPause() {
        mapView.onPause();
        super.onPause();
    }

    @Override
    public final void onStop() {
        mapView.onStop();
        super.onStop();
    }

    @Override
    public final void onSaveInstanceState(Bundle b) {
        super.onSaveInstanceState(b);
        mapView.onSaveInstanceState(b);
    }

    @Override
    public final void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    @Override
    public final void onDestroy() {
        // The MapView is destroyed before the activity, as in the other teardown callbacks.
        mapView.onDestroy();
        super.onDestroy();
    }

    @Override
    public final void onMapReady(MapLibreMap map) {
        this.map = map;

        Style.Builder options = new Style.Builder().fromUri("https://tiles.openfreemap.org/styles/liberty");

        map.setStyle(options, new StyleLoadedHandler(this, 2));

        ZoneMapClickListener2 clickListener = new ZoneMapClickListener2(this);
        map.addOnMapClickListener(clickListener);
    }

    public final void refreshExistingZones() {
        if (style == null) return;

        // Zones whose kind is 1 go to the night source, and every other kind goes to the normal
        // source.
        final int KIND = 0x01;
        ArrayList<Feature> normal = new ArrayList<>();
        ArrayList<Feature> night = new ArrayList<>();
        ArrayList<Feature> dots = new ArrayList<>();

        for (int i = 0; i < zones.size(); i++) {
            ZoneDraft z = (ZoneDraft) zones.get(i);

            LatLng zoneCenter = new LatLng(z.latitude, z.longitude);
            Feature circle = circleFeature(zoneCenter, z.radius);

            if (z.kind == KIND) {
                night.add(circle);
            } else {
                normal.add(circle);
            }

            Feature dot = Feature.fromGeometry(
                    Point.fromLngLat(z.longitude, z.latitude));
            // The cast truncates the radius, so a label "A" with 250.7 m shows as "A (250 м)".
            dot.addStringProperty("label", z.label + " (" + (int) z.radius + " м)");
            dots.add(dot);
        }

        // Each call rebuilds all three lists in full. A source missing from the style is skipped,
        // so each layer updates independently of the others.
        GeoJsonSource normalSrc = (GeoJsonSource) style.getSource("zone-existing-normal-source");
        if (normalSrc != null) normalSrc.setGeoJson(FeatureCollection.fromFeatures(normal));

        GeoJsonSource nightSrc = (GeoJsonSource) style.getSource("zone-existing-night-source");
        if (nightSrc != null) nightSrc.setGeoJson(FeatureCollection.fromFeatures(night));

        GeoJsonSource dotSrc = (GeoJsonSource) style.getSource("zone-existing-dot-source");
        if (dotSrc != null) dotSrc.setGeoJson(FeatureCollection.fromFeatures(dots));
    }

    /**
     * Renders a drawable into a square bitmap of sizeDp density-independent pixels. At density
     * 2.0, 24 dp gives a 48 by 48 pixel bitmap.
     */
    public final Bitmap makeMarkerBitmap(int drawableResId, int sizeDp) {
        Drawable d = androidx.core.content.ContextCompat.getDrawable(this, drawableResId);

        int sizePx = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, sizeDp,
                getResources().getDisplayMetrics());

        Bitmap b = Bitmap.createBitmap(sizePx, sizePx, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);

        d.setBounds(0, 0, sizePx, sizePx);
        d.draw(c);

        return b;
    }

    /**
     * Does nothing until a centre exists. The handle goes due north of the centre by the radius
     * turned into degrees: 1000 m gives 1000 / 6378137 × 180 / π, about 0.00898°.
     */
    public final void setRadiusMeters(int meters) {
        if (center == null) return;

        radiusMeters = meters;

        double R = 6378137.0;
        double dLat = radiusMeters / R;

        double latOffset = dLat * (180.0 / Math.PI);

        handle = new LatLng(
                center.getLatitude() + latOffset,
                center.getLongitude());

        // drawCircle returns without drawing when meters is 0 or less, so the circle drawn before
        // stays on the map.
        drawHandle();
        drawCircle();
    }

    public final void drawCircle() {
        if (style == null || center == null || radiusMeters <= 0) return;

        GeoJsonSource src = (GeoJsonSource) style.getSource("zone-circle-source");
        if (src != null) {
            Feature f = circleFeature(center, radiusMeters);
            src.setGeoJson(f);
        }
    }

    public final void drawHandle() {
        if (style == null || handle == null) return;

        GeoJsonSource src = (GeoJsonSource) style.getSource("zone-handle-source");
        if (src != null) {
            Feature f = Feature.fromGeometry(
                    Point.fromLngLat(handle.getLongitude(), handle.getLatitude()));
            src.setGeoJson(f);
        }
    }
}
