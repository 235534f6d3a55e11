package com.example.taxipro;

import static com.bumptech.glide.e_2.D;
import static com.bumptech.glide.e_2.E;
import static com.bumptech.glide.e_2.F;
import static com.bumptech.glide.e_2.l0;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;

import java.util.List;
import java.util.Locale;

import com.example.taxipro.DimensionUtils;
import com.bumptech.glide.c_2;
import compat.PermissionCompat;
import netrequests.TextRequest;
import recaptchaprovider.RequestQueueFactory;
import styleexpr.Interpolation;
import styleexpr.LiteralExpression;
import styleexpr.StyleExpression;
import stylebuild.TextStyleBuilder;
import styleprops.LayoutValue;
import styleprops.PaintValue;

import org.maplibre.android.camera.CameraPosition;
import org.maplibre.android.geometry.LatLng;
import org.maplibre.android.maps.I_2;
import org.maplibre.android.style.layers.CircleLayer;
import org.maplibre.android.style.layers.FillExtrusionLayer;
import org.maplibre.android.style.layers.FillLayer;
import org.maplibre.android.style.layers.Layer;
import org.maplibre.android.style.layers.LineLayer;
import org.maplibre.android.style.layers.SymbolLayer;
import org.maplibre.android.style.sources.GeoJsonSource;
import org.maplibre.geojson.Feature;
import org.maplibre.geojson.FeatureCollection;
import org.maplibre.geojson.Point;

/**
 * Runs once a map style has loaded and prepares it for the screen that owns it. The mode decides
 * how host is cast: 0 needs a Map, 1 a PanicMapActivity, and any other value a
 * ZoneCreateMapActivity. A host of another type fails the cast.
 */
public final class StyleLoadedHandler {
    public final int mode;
    public final BaseActivity host;

    public StyleLoadedHandler(BaseActivity host, int mode) {
        this.mode = mode;
        this.host = host;
    }

    public final void onStyleLoaded(I_2 style) {
        switch (mode) {
            case 0: {
                Map activity = (Map) host;
                // The style can finish loading after the activity has started closing. Returning
                // here keeps the code below from touching views or the map of a dying screen.
                if (activity.isFinishing() || activity.isDestroyed()) {
                    return;
                }
                
                // Hide buildings and map clutter, enlarge settlement labels
                for (Layer layer : (List<Layer>) style.g()) {
                    String id = layer.b();
                    // The source layer is read only for fill, fill-extrusion and line layers. For
                    // every other layer type src stays null, so only the id test below can mark it
                    // as a building layer.
                    String src = null;
                    if (layer instanceof FillLayer) {
                        Layer.a();
                        src = ((FillLayer) layer).nativeGetSourceLayer();
                    } else if (layer instanceof FillExtrusionLayer) {
                        Layer.a();
                        src = ((FillExtrusionLayer) layer).nativeGetSourceLayer();
                    } else if (layer instanceof LineLayer) {
                        Layer.a();
                        src = ((LineLayer) layer).nativeGetSourceLayer();
                    }
                    
                    // The id match ignores case, but the source-layer match must be exactly
                    // "building". This check comes first, so it hides even a symbol layer whose id
                    // contains "building".
                    boolean isBuildingLayer = id.toLowerCase(Locale.ROOT).contains("building") || "building".equals(src);
                    if (isBuildingLayer) {
                        layer.d(l0("none"));
                    } else if (layer instanceof SymbolLayer) {
                        if (id.equals("label_village") ||
                            id.equals("label_town") ||
                            id.equals("label_city") ||
                            id.equals("label_city_capital")) {
                            SymbolLayer symbolLayer = (SymbolLayer) layer;
                            boolean isVillage = id.equals("label_village");
                            boolean isTown = id.equals("label_town");
                            boolean isCapital = id.equals("label_city_capital");
                            
                            // Capital and plain city labels are the largest. Any of the four ids
                            // that is not village, town or capital gets the 22 default.
                            float baseSize = isVillage ? 15.0f : isTown ? 18.0f : isCapital ? 24.0f : 22.0f;
                            Layer.a();
                            float minZoom = symbolLayer.nativeGetMinZoom();
                            float maxAllowedMinZoom = 9f;
                            // This only lowers the min zoom, never raises it, so these labels
                            // appear by zoom 9 at the latest. A min zoom of 11 becomes 9, and a
                            // min zoom of 6 stays 6.
                            float newMinZoom = Math.min(minZoom, maxAllowedMinZoom);
                            Layer.a();
                            symbolLayer.nativeSetMinZoom(newMinZoom);
                            // Text grows linearly from 70% of the base size at zoom 9 to 70% of
                            // base + 4 at zoom 17. A village goes from 10.5 to 13.3, and a capital
                            // from 16.8 to 19.6.
                            symbolLayer.d(
                                l0("visible"),
                                new LayoutValue("text-size", StyleExpression.interpolate(
                                    new Interpolation("linear", new StyleExpression[0]),
                                    new StyleExpression("zoom", new StyleExpression[0]),
                                    StyleExpression.stop(9, baseSize * 0.7f),
                                    StyleExpression.stop(17, (baseSize + 4.0f) * 0.7f)
                                )),
                                new PaintValue("text-halo-color", "#ffffff"),
                                new PaintValue("text-halo-width", 1.5f)
                            );
                        } else if (!"org.maplibre.annotations.points".equals(id) && !id.equals("highway-name-path") && !id.equals("highway-name-minor") && !id.equals("highway-name-major") && !id.equals("label_village") && !id.equals("label_town") && !id.equals("label_city") && !id.equals("label_city_capital")) {
                            layer.d(l0("none"));
                        }
                    } else if (id.equals("landuse_pitch") ||
                               id.equals("landuse_track") ||
                               id.equals("landuse_cemetery") ||
                               id.equals("landuse_hospital") ||
                               id.equals("landuse_school")) {
                        layer.d(l0("none"));
                    } else if (id.contains("rail") || id.contains("transit_rail")) {
                        layer.d(l0("none"));
                    } else if (id.startsWith("aeroway_")) {
                        layer.d(l0("none"));
                    } else if (id.startsWith("boundary_")) {
                        layer.d(l0("none"));
                    }
                }
                
                // Each of these helpers is built with this style object, so all of them are
                // recreated on every style load.
                activity.styleApplier = new MapStyleApplier(style, 1);
                activity.styleApplier.applyZoom(activity.zoomLevel);
                activity.routeSession = new RouteSessionHolder(style);
                activity.routeSession.applyLanguage(LocaleHelper.getLocale(activity));
                activity.activeApplier = new MapStyleApplier(style, 0);
                activity.activeApplier.setActive(BatteryMonitor.state != 0);
                activity.configureStyle(style);
                
                // The car source starts with no features, so nothing is drawn until features are
                // set on it later.
                GeoJsonSource carSource = new GeoJsonSource("taxipro-car-source", FeatureCollection.fromFeatures(new Feature[0]));
                style.d(carSource);
                SymbolLayer carLayer = new SymbolLayer("taxipro-car-layer", "taxipro-car-source");
                // Interpolate stops must rise in zoom, so activity.minZoom has to stay below
                // zoomRange.max. The icon scales from 0.78 at the first stop to 1.3 at the second.
                carLayer.d(
                    F("taxipro-car-image"),
                    new LayoutValue("icon-size", StyleExpression.interpolate(
                        new Interpolation("linear", new StyleExpression[0]),
                        new StyleExpression("zoom", new StyleExpression[0]),
                        StyleExpression.stop(activity.minZoom, 0.78f),
                        StyleExpression.stop(activity.zoomRange.max, 1.3f)
                    )),
                    D(),
                    E(),
                    new LayoutValue("icon-anchor", "center"),
                    new LayoutValue("icon-rotation-alignment", "viewport")
                );
                style.b(carLayer);
                // This is set only after the car source and layer have been created.
                activity.styleReady = true;
                
                style.a("signal-camera", activity.loadBitmap(2131165487));
                style.a("signal-police", activity.loadBitmap(2131165496));
                style.a("signal-dai", activity.loadBitmap(2131165489));
                style.a("signal-ptp", activity.loadBitmap(2131165497));
                style.a("signal-danger", activity.loadBitmap(2131165491));
                style.a("signal-closed", activity.loadBitmap(2131165488));
                style.a("signal-fire", activity.loadBitmap(2131165492));
                style.a("signal-dai-mov", activity.loadBitmap(2131165490));
                style.a("signal-rep", activity.loadBitmap(2131165498));
                style.a("signal-flood", activity.loadBitmap(2131165493));
                style.a("signal-hail", activity.loadBitmap(2131165494));
                style.a("signal-strike", activity.loadBitmap(2131165499));
                
                GeoJsonSource signalSource = new GeoJsonSource("taxipro-signals-source", FeatureCollection.fromFeatures(new Feature[0]));
                style.d(signalSource);
                SymbolLayer signalLayer = new SymbolLayer("taxipro-signals-layer", "taxipro-signals-source");
                StyleExpression zoom = new StyleExpression("zoom", new StyleExpression[0]);
                // The step below gives the zoom 9 marker size under zoom 10, the zoom 11 size from
                // 10 up to 13, and the zoom 14 size from 13 on.
                Float smallBase = TaxiStandUtils.getMarkerSize(9.0) / 96.0F;
                LiteralExpression baseLiteral = new LiteralExpression(smallBase);
                StyleExpression[] stops = TextStyleBuilder.toExpressions(
                    StyleExpression.stop(10, TaxiStandUtils.getMarkerSize(11.0) / 96.0F),
                    StyleExpression.stop(13, TaxiStandUtils.getMarkerSize(14.0) / 96.0F)
                );
                // Step arguments: input, default output, then the flattened stops
                StyleExpression[] stepHead = {zoom, baseLiteral};
                // The array has two head slots followed by every stop entry, in that order. The
                // step input must be first, then the default value.
                StyleExpression[] stepArgs = new StyleExpression[stops.length + 2];
                System.arraycopy(stepHead, 0, stepArgs, 0, 2);
                System.arraycopy(stops, 0, stepArgs, 2, stops.length);
                signalLayer.d(
                    F("{icon}"),
                    new LayoutValue("icon-size", new StyleExpression("step", stepArgs)),
                    D(),
                    E()
                );
                style.b(signalLayer);
                
                // The camera sign is square, with the same pixel count on both sides.
                int cameraSizePx = DimensionUtils.toPixels(90, activity.getResources().getDisplayMetrics().density, 1);
                BitmapFactory.Options fixedSignOpts = new BitmapFactory.Options();
                fixedSignOpts.inJustDecodeBounds = true;
                BitmapFactory.decodeResource(activity.getResources(), 2131165323, fixedSignOpts);
                
                // Largest power-of-two sample size that still keeps both sides at least the target size
                fixedSignOpts.inSampleSize = 1;
                // With an 800×800 source and a 180 px target, the size goes 1 → 2 (400 ≥ 180) → 4
                // (200 ≥ 180) and stops before 8 (100 < 180). The decode is then about 200 px,
                // which is scaled down to 180.
                while (fixedSignOpts.outWidth / (fixedSignOpts.inSampleSize * 2) >= cameraSizePx && fixedSignOpts.outHeight / (fixedSignOpts.inSampleSize * 2) >= cameraSizePx) {
                    fixedSignOpts.inSampleSize *= 2;
                }
                
                fixedSignOpts.inJustDecodeBounds = false;
                Bitmap fixedSignRaw = BitmapFactory.decodeResource(activity.getResources(), 2131165323, fixedSignOpts);
                Bitmap fixedSignScaled = Bitmap.createScaledBitmap(fixedSignRaw, cameraSizePx, cameraSizePx, true);
                // createScaledBitmap can hand back the same bitmap when no resize is needed.
                // Recycling it in that case would free the image that is registered next.
                if (fixedSignScaled != fixedSignRaw) fixedSignRaw.recycle();
                style.a("axis-fixed-camera", fixedSignScaled);
                
                int legacySignSizePx = DimensionUtils.toPixels(90, activity.getResources().getDisplayMetrics().density, 1);
                BitmapFactory.Options legacySignOpts = new BitmapFactory.Options();
                legacySignOpts.inJustDecodeBounds = true;
                BitmapFactory.decodeResource(activity.getResources(), 2131165512, legacySignOpts);
                
                // This uses the same sample-size search as the fixed camera sign, with the same 90
                // target.
                legacySignOpts.inSampleSize = 1;
                while (legacySignOpts.outWidth / (legacySignOpts.inSampleSize * 2) >= legacySignSizePx && legacySignOpts.outHeight / (legacySignOpts.inSampleSize * 2) >= legacySignSizePx) {
                    legacySignOpts.inSampleSize *= 2;
                }
                
                legacySignOpts.inJustDecodeBounds = false;
                Bitmap legacySignRaw = BitmapFactory.decodeResource(activity.getResources(), 2131165512, legacySignOpts);
                Bitmap legacySignScaled = Bitmap.createScaledBitmap(legacySignRaw, legacySignSizePx, legacySignSizePx, true);
                if (legacySignScaled != legacySignRaw) legacySignRaw.recycle();
                style.a("legacy-fixed-camera", legacySignScaled);
                
                GeoJsonSource fixedSignSource = new GeoJsonSource("taxipro-fixed-camera-source", FeatureCollection.fromFeatures(new Feature[0]));
                style.d(fixedSignSource);
                
                CircleLayer fixedSignDotLayer = new CircleLayer("taxipro-fixed-camera-dots", "taxipro-fixed-camera-source");
                Layer.a();
                // Dots show only below zoom 13 and icons only from 13 up, since MapLibre's max
                // zoom is exclusive and min zoom is inclusive. Each camera therefore shows as
                // exactly one of the two.
                fixedSignDotLayer.nativeSetMaxZoom(13.0f);
                fixedSignDotLayer.d(
                    new PaintValue("circle-radius", 6.0f),
                    new PaintValue("circle-color", "#168CFF"),
                    new PaintValue("circle-stroke-color", "#FFFFFF"),
                    new PaintValue("circle-stroke-width", 2.0f)
                );
                // This refers to taxipro-signals-layer by id, so it must stay after that layer's
                // setup above. The same holds for the icon layer below.
                style.c(fixedSignDotLayer, "taxipro-signals-layer");
                
                SymbolLayer fixedSignIconLayer = new SymbolLayer("taxipro-fixed-camera-layer", "taxipro-fixed-camera-source");
                Layer.a();
                fixedSignIconLayer.nativeSetMinZoom(13.0f);
                // The icon name comes from each feature's icon property. That value has to match
                // an image id added to this style.
                fixedSignIconLayer.d(
                    F("{icon}"),
                    new LayoutValue("icon-size", 0.26f),
                    D(),
                    E()
                );
                style.c(fixedSignIconLayer, "taxipro-signals-layer");
                
                activity.controller.map = activity.mapLibreMap;
                activity.controller.style = style;
                activity.controller.overlayView.mapController = new ActionListener(3, activity.mapLibreMap);
                activity.controller.overlayView.invalidate();
                activity.controller.togglePins = new RouteSessionHolder(new RouteSessionHolder(activity.controller, activity.mapLibreMap, 3, false));
                activity.mapLibreMap.k.g = new ActionListener(0, activity.controller);
                activity.controller.eventListener = new MapMoveListener(activity.controller);
                activity.controller.clusterHelper = new MapReadyListener(activity.controller);
                activity.mapLibreMap.e.d.add(activity.controller.eventListener);
                activity.mapLibreMap.e.g.add(activity.controller.clusterHelper);
                activity.controller.showSelectedRoute();
                activity.controller.updateMarkers();
                // The second updateMarkers call runs after eventsVisible changes, so the markers
                // reflect the new flag.
                if (activity.controller.routeCache != null && activity.controller.active) {
                    activity.controller.eventsVisible = true;
                    activity.controller.updateMarkers();
                    activity.controller.requestEvents();
                }
                
                // A style can load more than once. The earlier overlay is destroyed before a new
                // one takes its place.
                if (activity.panicOverlay != null) {
                    activity.panicOverlay.destroy();
                }
                
                activity.panicOverlay = new PanicOverlay(activity, activity.mapLibreMap, style, activity.mapView, (View) activity.findViewById(R.id.contentFrame).getParent());
                // A panic id passed in the launching intent opens the map straight on that panic.
                // A null or empty value skips this.
                String panicId = activity.getIntent().getStringExtra("panic_id");
                if (panicId != null && !panicId.isEmpty()) {
                    activity.prepareForPanic();
                    activity.panicOverlay.selectPanic(panicId);
                }
                
                // ready is set before the marker, camera and location setup that follow.
                activity.ready = true;
                activity.setupMarkers();
                activity.setupCamera();
                // A center requested before the style was ready is applied now.
                if (activity.pendingCenter != null) {
                    activity.moveCamera(activity.pendingCenter);
                }
                activity.startLocationUpdates();
                break;
            }
            case 1: {
                // The panic screen gets its overlay without a parent view and shows the panic id
                // it was opened with.
                PanicMapActivity activity = (PanicMapActivity) host;
                if (activity.isFinishing() || activity.isDestroyed()) {
                    return;
                }
                
                activity.panicOverlay = new PanicOverlay(activity, activity.mapLibreMap, style, activity.mapView, null);
                activity.panicOverlay.selectPanic(activity.panicId);
                activity.refreshOverlay();
                break;
            }
            default: {
                ZoneCreateMapActivity activity = (ZoneCreateMapActivity) host;
                activity.style = style;
                
                // Unlike the main map, this screen hides every symbol layer except the three
                // road-name layers and leaves building layers as they are.
                for (Layer layer : (List<Layer>) style.g()) {
                    String id = layer.b();
                    if (layer instanceof SymbolLayer) {
                        if (!id.equals("highway-name-path") && !id.equals("highway-name-minor") && !id.equals("highway-name-major")) {
                            layer.d(l0("none"));
                        }
                    } else if (id.equals("landuse_pitch") || id.equals("landuse_track") || id.equals("landuse_cemetery") || id.equals("landuse_hospital") || id.equals("landuse_school")) {
                        layer.d(l0("none"));
                    } else if (id.contains("rail") || id.contains("transit_rail")) {
                        layer.d(l0("none"));
                    } else if (id.startsWith("aeroway_")) {
                        layer.d(l0("none"));
                    } else if (id.startsWith("boundary_")) {
                        layer.d(l0("none"));
                    }
                }
                
                // This is the starting camera at zoom 16.5. The last GPS fix below replaces it
                // when one is available.
                CameraPosition pos = new CameraPosition(new LatLng(42.5048, 27.4626), 16.5, -1.0, -1.0, null);
                activity.map.e(c_2.u(pos));
                
                style.a("zone-center-image", activity.makeMarkerBitmap(2131165564, 28));
                GeoJsonSource centerSource = new GeoJsonSource("zone-center-source", FeatureCollection.fromFeatures(new Feature[0]));
                style.d(centerSource);
                SymbolLayer centerLayer = new SymbolLayer("zone-center-layer", "zone-center-source");
                centerLayer.d(
                    F("zone-center-image"),
                    new LayoutValue("icon-size", 1.0f),
                    D(),
                    E()
                );
                style.b(centerLayer);
                
                style.a("zone-handle-image", activity.makeMarkerBitmap(2131165345, 20));
                GeoJsonSource handleSource = new GeoJsonSource("zone-handle-source", FeatureCollection.fromFeatures(new Feature[0]));
                style.d(handleSource);
                SymbolLayer handleLayer = new SymbolLayer("zone-handle-layer", "zone-handle-source");
                handleLayer.d(
                    F("zone-handle-image"),
                    new LayoutValue("icon-size", 1.0f),
                    D(),
                    E()
                );
                style.b(handleLayer);
                
                GeoJsonSource circleSource = new GeoJsonSource("zone-circle-source", FeatureCollection.fromFeatures(new Feature[0]));
                style.d(circleSource);
                FillLayer circleFillLayer = new FillLayer("zone-circle-fill-layer", "zone-circle-source");
                // An alpha of 50 out of 255 is about 20% opacity, so the map stays visible under
                // the zone fill.
                String blueFill = RequestQueueFactory.toColorString(Color.argb(50, 0, 119, 255));
                circleFillLayer.d(new PaintValue("fill-color", blueFill));
                style.b(circleFillLayer);
                
                LineLayer circleLineLayer = new LineLayer("zone-circle-line-layer", "zone-circle-source");
                String blueLine = RequestQueueFactory.toColorString(Color.argb(255, 0, 119, 255));
                circleLineLayer.d(
                    new PaintValue("line-color", blueLine),
                    new PaintValue("line-width", 3.0f)
                );
                style.b(circleLineLayer);
                
                GeoJsonSource existingNormalSource = new GeoJsonSource("zone-existing-normal-source", FeatureCollection.fromFeatures(new Feature[0]));
                style.d(existingNormalSource);
                FillLayer existingNormalFillLayer = new FillLayer("zone-existing-normal-fill-layer", "zone-existing-normal-source");
                String blueExistingFill = RequestQueueFactory.toColorString(Color.argb(40, 0, 0, 255));
                existingNormalFillLayer.d(new PaintValue("fill-color", blueExistingFill));
                style.b(existingNormalFillLayer);
                
                LineLayer existingNormalLineLayer = new LineLayer("zone-existing-normal-line-layer", "zone-existing-normal-source");
                String blackLine = RequestQueueFactory.toColorString(Color.BLACK);
                existingNormalLineLayer.d(
                    new PaintValue("line-color", blackLine),
                    new PaintValue("line-width", 2.0f)
                );
                style.b(existingNormalLineLayer);
                
                GeoJsonSource existingNightSource = new GeoJsonSource("zone-existing-night-source", FeatureCollection.fromFeatures(new Feature[0]));
                style.d(existingNightSource);
                FillLayer existingNightFillLayer = new FillLayer("zone-existing-night-fill-layer", "zone-existing-night-source");
                String purpleFill = RequestQueueFactory.toColorString(Color.argb(50, 128, 0, 128));
                existingNightFillLayer.d(new PaintValue("fill-color", purpleFill));
                style.b(existingNightFillLayer);
                
                LineLayer existingNightLineLayer = new LineLayer("zone-existing-night-line-layer", "zone-existing-night-source");
                String purpleLine = RequestQueueFactory.toColorString(Color.BLACK);
                existingNightLineLayer.d(
                    new PaintValue("line-color", purpleLine),
                    new PaintValue("line-width", 2.0f)
                );
                style.b(existingNightLineLayer);
                
                style.a("zone-existing-dot-image", activity.makeMarkerBitmap(2131165345, 16));
                GeoJsonSource existingDotSource = new GeoJsonSource("zone-existing-dot-source", FeatureCollection.fromFeatures(new Feature[0]));
                style.d(existingDotSource);
                SymbolLayer existingDotLayer = new SymbolLayer("zone-existing-dot-layer", "zone-existing-dot-source");
                // The label comes from each feature's label property and sits 1.4 ems below the
                // dot. Overlap and ignore-placement keep every label drawn even when labels
                // collide.
                existingDotLayer.d(
                    F("zone-existing-dot-image"),
                    new LayoutValue("icon-size", 1.0f),
                    D(),
                    E(),
                    new LayoutValue("text-field", new StyleExpression("get", new StyleExpression[]{new LiteralExpression("label")})),
                    new LayoutValue("text-size", 12.0f),
                    new PaintValue("text-color", RequestQueueFactory.toColorString(Color.BLACK)),
                    new PaintValue("text-halo-color", RequestQueueFactory.toColorString(Color.WHITE)),
                    new PaintValue("text-halo-width", 1.5f),
                    new LayoutValue("text-offset", new Float[]{0.0f, 1.4f}),
                    new LayoutValue("text-allow-overlap", Boolean.TRUE),
                    new LayoutValue("text-ignore-placement", Boolean.TRUE)
                );
                style.b(existingDotLayer);
                
                LocationManager loc = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
                // Without fine location permission, or with no cached GPS fix, the camera stays at
                // the starting position.
                if (PermissionCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    Location last = loc.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                    if (last != null) {
                        double lat = last.getLatitude();
                        double lng = last.getLongitude();
                        activity.center = new LatLng(lat, lng);
                        if (activity.style != null) {
                            GeoJsonSource src = (GeoJsonSource) activity.style.i("zone-center-source");
                            if (src != null) {
                                // GeoJSON points take longitude first, then latitude.
                                src.a(Feature.fromGeometry(Point.fromLngLat(activity.center.c(), activity.center.a())));
                            }
                        }
                        if (activity.map != null) {
                            CameraPosition camPos = new CameraPosition(activity.center, 16.5, -1.0, -1.0, null);
                            activity.map.e(c_2.u(camPos));
                        }
                    }
                }
                
                // The zone list request is sent last, after every zone source and layer has been
                // set up.
                TextRequest req = new TextRequest(0, "https://203.0.113.10/taxi_api/zones_list.php", null, new ZoneListCallback(activity), new ZoneListCallback(activity), 1);
                RequestQueueHolder.getRequestQueue(activity).add(req);
            }
        }
    }
}
