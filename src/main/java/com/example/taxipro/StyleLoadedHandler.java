/*
 * Prepares a freshly loaded MapLibre style for one of three screens, chosen by mode: 0 for the Map
 * activity, 1 for PanicMapActivity, and any other value for ZoneCreateMapActivity. Mode 0 hides
 * buildings and most map clutter and restyles the settlement labels. It then registers images,
 * empty GeoJSON sources and layers for the car, signals and fixed cameras, and wires the
 * activity's map controller, panic overlay, pending signals, camera and location updates. Mode 1
 * binds a panic overlay to the style and selects the activity's panic. The zone branch hides most
 * labels, adds sources and layers for drawing zones, centres on the last GPS fix when permitted,
 * and requests the zone list. Sources and images are looked up later by their string ids, as the
 * zone branch does with zone-center-source, so those ids must stay in step across the code.
 */
package com.example.taxipro;

import static org.maplibre.android.style.layers.PropertyFactory.iconAllowOverlap;
import static org.maplibre.android.style.layers.PropertyFactory.iconIgnorePlacement;
import static org.maplibre.android.style.layers.PropertyFactory.iconImage;
import static org.maplibre.android.style.layers.PropertyFactory.visibility;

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

import androidx.core.content.ContextCompat;

import com.android.volley.toolbox.JsonObjectRequest;

import org.maplibre.android.camera.CameraPosition;
import org.maplibre.android.camera.CameraUpdateFactory;
import org.maplibre.android.geometry.LatLng;
import org.maplibre.android.maps.Style;
import org.maplibre.android.style.expressions.Expression;
import org.maplibre.android.style.layers.CircleLayer;
import org.maplibre.android.style.layers.FillExtrusionLayer;
import org.maplibre.android.style.layers.FillLayer;
import org.maplibre.android.style.layers.Layer;
import org.maplibre.android.style.layers.LayoutPropertyValue;
import org.maplibre.android.style.layers.PaintPropertyValue;
import org.maplibre.android.style.layers.LineLayer;
import org.maplibre.android.style.layers.SymbolLayer;
import org.maplibre.android.style.sources.GeoJsonSource;
import org.maplibre.geojson.Feature;
import org.maplibre.geojson.FeatureCollection;
import org.maplibre.geojson.Point;
import org.maplibre.android.utils.ColorUtils;

/**
 * Each instance serves one screen. Every branch casts host to the activity type its mode expects,
 * so a host that does not match its mode throws ClassCastException.
 */
public final class StyleLoadedHandler implements Style.OnStyleLoaded {
    public final int mode;
    public final BaseActivity host;

    public StyleLoadedHandler(BaseActivity host, int mode) {
        this.mode = mode;
        this.host = host;
    }

    @Override
    public final void onStyleLoaded(Style style) {
        switch (mode) {
            case 0: {
                Map activity = (Map) host;
                // The style finishes loading asynchronously and the activity may already be
                // closing by then, so the setup is skipped by returning early.
                if (activity.isFinishing() || activity.isDestroyed()) {
                    return;
                }
                
                // Hide buildings and map clutter, enlarge settlement labels
                for (Layer layer : style.getLayers()) {
                    String id = layer.getId();
                    // Only fill, fill-extrusion and line layers report a source layer here. For
                    // any other type src stays null, and the building test then rests on the id
                    // alone.
                    String src = null;
                    if (layer instanceof FillLayer) {
                        src = ((FillLayer) layer).getSourceLayer();
                    } else if (layer instanceof FillExtrusionLayer) {
                        src = ((FillExtrusionLayer) layer).getSourceLayer();
                    } else if (layer instanceof LineLayer) {
                        src = ((LineLayer) layer).getSourceLayer();
                    }
                    
                    // Lower-casing with Locale.ROOT makes an id such as "Building-3d" match on any
                    // device locale. This test runs first, so a matching layer is hidden whatever
                    // its type.
                    boolean isBuildingLayer = id.toLowerCase(Locale.ROOT).contains("building") || "building".equals(src);
                    if (isBuildingLayer) {
                        layer.setProperties(visibility("none"));
                    } else if (layer instanceof SymbolLayer) {
                        // Of the symbol layers, the four settlement labels stay visible and are
                        // restyled. Every other symbol layer is hidden unless it is the
                        // annotations layer or one of the three highway-name layers.
                        if (id.equals("label_village") ||
                            id.equals("label_town") ||
                            id.equals("label_city") ||
                            id.equals("label_city_capital")) {
                            SymbolLayer symbolLayer = (SymbolLayer) layer;
                            boolean isVillage = id.equals("label_village");
                            boolean isTown = id.equals("label_town");
                            boolean isCapital = id.equals("label_city_capital");
                            
                            // Base sizes: village 15, town 18, capital 24, and 22 for label_city,
                            // the only id left at this point.
                            float baseSize = isVillage ? 15.0f : isTown ? 18.0f : isCapital ? 24.0f : 22.0f;
                            float minZoom = symbolLayer.getMinZoom();
                            float maxAllowedMinZoom = 9f;
                            // Caps the minimum zoom at 9, so these labels appear from zoom 9 at
                            // the latest. A layer that started at 11 now starts at 9, while one
                            // starting at 7 keeps 7.
                            float newMinZoom = Math.min(minZoom, maxAllowedMinZoom);
                            symbolLayer.setMinZoom(newMinZoom);
                            // Text size grows linearly from zoom 9 to zoom 17 and is clamped
                            // outside that range. For a village it is 15 × 0.7 = 10.5 at zoom 9,
                            // 11.9 at zoom 13 and 19 × 0.7 = 13.3 at zoom 17. A capital goes from
                            // 16.8 to 19.6.
                            symbolLayer.setProperties(
                                visibility("visible"),
                                new LayoutPropertyValue<>("text-size", Expression.interpolate(
                                        Expression.linear(),
                                    new Expression("zoom", new Expression[0]),
                                    Expression.stop(9, baseSize * 0.7f),
                                    Expression.stop(17, (baseSize + 4.0f) * 0.7f)
                                )),
                                new PaintPropertyValue<>("text-halo-color", "#ffffff"),
                                new PaintPropertyValue<>("text-halo-width", 1.5f)
                            );
                        } else if (!"org.maplibre.annotations.points".equals(id) && !id.equals("highway-name-path") && !id.equals("highway-name-minor") && !id.equals("highway-name-major") && !id.equals("label_village") && !id.equals("label_town") && !id.equals("label_city") && !id.equals("label_city_capital")) {
                            layer.setProperties(visibility("none"));
                        }
                    } else if (id.equals("landuse_pitch") ||
                               id.equals("landuse_track") ||
                               id.equals("landuse_cemetery") ||
                               id.equals("landuse_hospital") ||
                               id.equals("landuse_school")) {
                        layer.setProperties(visibility("none"));
                    } else if (id.contains("rail") || id.contains("transit_rail")) {
                        layer.setProperties(visibility("none"));
                    } else if (id.startsWith("aeroway_")) {
                        layer.setProperties(visibility("none"));
                    } else if (id.startsWith("boundary_")) {
                        layer.setProperties(visibility("none"));
                    }
                }
                
                // The appliers and the route session are built only after the layer loop, from the
                // same style. The first applier gets the current speed at once, and the second is
                // active only while BatteryMonitor.levelIndex is nonzero.
                activity.styleApplier = new MapStyleApplier(style, 1);
                activity.styleApplier.applyZoom(activity.speedMps);
                activity.routeSession = new RouteSessionHolder(style);
                activity.routeSession.applyLanguage(LocaleHelper.getLocale(activity));
                activity.lastStyleApplier = new MapStyleApplier(style, 0);
                activity.lastStyleApplier.setActive(BatteryMonitor.levelIndex != 0);
                activity.addCarImage(style);
                
                // The car source starts as an empty collection, so the car layer draws nothing
                // until features are set on taxipro-car-source.
                GeoJsonSource carSource = new GeoJsonSource("taxipro-car-source", FeatureCollection.fromFeatures(new Feature[0]));
                style.addSource(carSource);
                // Allowing overlap and ignoring placement means label collision never drops the
                // car icon. Viewport rotation alignment ties the icon's orientation to the screen
                // rather than to the map bearing.
                SymbolLayer carLayer = new SymbolLayer("taxipro-car-layer", "taxipro-car-source");
                // Interpolate stops must rise in zoom, so priceRange.minValue has to stay below
                // priceRange.maxValue. The icon scales from 0.78 at the first stop to 1.3 at the second.
                carLayer.setProperties(
                    iconImage("taxipro-car-image"),
                    new LayoutPropertyValue<>("icon-size", Expression.interpolate(
                        Expression.linear(),
                        new Expression("zoom", new Expression[0]),
                        Expression.stop(activity.priceRange.minValue, 0.78f),
                        Expression.stop(activity.priceRange.maxValue, 1.3f)
                    )),
                    iconAllowOverlap(true),
                    iconIgnorePlacement(true),
                    new LayoutPropertyValue<>("icon-anchor", "center"),
                    new LayoutPropertyValue<>("icon-rotation-alignment", "viewport")
                );
                style.addLayer(carLayer);
                // carVisible is set only once the car layer is in the style.
                activity.carVisible = true;
                
                // Each signal image is registered under an id that the signal layer's {icon} token
                // looks up in a feature's icon property. A feature that names an id not in this
                // list gets no icon.
                style.addImage("signal-camera", activity.loadScaledBitmap(R.drawable.signal_camera));
                style.addImage("signal-police", activity.loadScaledBitmap(R.drawable.signal_police));
                style.addImage("signal-dai", activity.loadScaledBitmap(R.drawable.signal_dai));
                style.addImage("signal-ptp", activity.loadScaledBitmap(R.drawable.signal_ptp));
                style.addImage("signal-danger", activity.loadScaledBitmap(R.drawable.signal_danger));
                style.addImage("signal-closed", activity.loadScaledBitmap(R.drawable.signal_closed));
                style.addImage("signal-fire", activity.loadScaledBitmap(R.drawable.signal_fire));
                style.addImage("signal-dai-mov", activity.loadScaledBitmap(R.drawable.signal_dai_mov));
                style.addImage("signal-rep", activity.loadScaledBitmap(R.drawable.signal_rep));
                style.addImage("signal-flood", activity.loadScaledBitmap(R.drawable.signal_flood));
                style.addImage("signal-hail", activity.loadScaledBitmap(R.drawable.signal_hail));
                style.addImage("signal-led", activity.loadScaledBitmap(R.drawable.signal_led));
                style.addImage("signal-strike", activity.loadScaledBitmap(R.drawable.signal_strike));
                
                GeoJsonSource signalSource = new GeoJsonSource("taxipro-signals-source", FeatureCollection.fromFeatures(new Feature[0]));
                style.addSource(signalSource);
                SymbolLayer signalLayer = new SymbolLayer("taxipro-signals-layer", "taxipro-signals-source");
                Expression zoom = new Expression("zoom", new Expression[0]);
                // Combined with the step below, zooms under 10 use this zoom-9 size. Zooms from 10
                // up to 13 use the zoom-11 size, and 13 and above use the zoom-14 size, each
                // divided by 96. The icon therefore changes size in jumps rather than smoothly.
                Float smallBase = TaxiStandUtils.getMarkerSize(9.0) / 96.0F;
                Expression.ExpressionLiteral baseLiteral = new Expression.ExpressionLiteral(smallBase);
                // Step arguments: input, default output, then the stops. The step input must be
                // first, then the default value.
                Expression iconStep = Expression.step(zoom, baseLiteral,
                    Expression.stop(10, TaxiStandUtils.getMarkerSize(11.0) / 96.0F),
                    Expression.stop(13, TaxiStandUtils.getMarkerSize(14.0) / 96.0F)
                );
                signalLayer.setProperties(
                    iconImage("{icon}"),
                    new LayoutPropertyValue<>("icon-size", iconStep),
                    iconAllowOverlap(true),
                    iconIgnorePlacement(true)
                );
                style.addLayer(signalLayer);
                
                // Both sides of the fixed-camera sign are scaled to this pixel size.
                int cameraSizePx = DimensionUtils.toPixels(90, activity.getResources().getDisplayMetrics().density, 1);
                BitmapFactory.Options fixedSignOpts = new BitmapFactory.Options();
                // With inJustDecodeBounds set, the decode fills only outWidth and outHeight, so
                // the source size is known without loading the pixels.
                fixedSignOpts.inJustDecodeBounds = true;
                BitmapFactory.decodeResource(activity.getResources(), R.drawable.axis_fixed_camera_sign, fixedSignOpts);
                
                // Largest power-of-two sample size that still keeps both sides at least the target size
                fixedSignOpts.inSampleSize = 1;
                // Example: a 1024×1024 source with a 270 px target. 1024/2 = 512 ≥ 270 gives 2,
                // then 1024/4 = 256 < 270 stops, so the decode yields 512×512 before the final
                // scaling. If either side is below twice the target, the sample size stays 1.
                while (fixedSignOpts.outWidth / (fixedSignOpts.inSampleSize * 2) >= cameraSizePx && fixedSignOpts.outHeight / (fixedSignOpts.inSampleSize * 2) >= cameraSizePx) {
                    fixedSignOpts.inSampleSize *= 2;
                }
                
                // Turned off again so the second decode returns pixels, now reduced by
                // inSampleSize.
                fixedSignOpts.inJustDecodeBounds = false;
                Bitmap fixedSignRaw = BitmapFactory.decodeResource(activity.getResources(), R.drawable.axis_fixed_camera_sign, fixedSignOpts);
                // The result is square, so a non-square source is stretched to cameraSizePx on
                // both sides.
                Bitmap fixedSignScaled = Bitmap.createScaledBitmap(fixedSignRaw, cameraSizePx, cameraSizePx, true);
                // createScaledBitmap can return its own input when no resizing is needed.
                // Recycling in that case would free the very bitmap handed to the style, hence the
                // identity check.
                if (fixedSignScaled != fixedSignRaw) fixedSignRaw.recycle();
                style.addImage("axis-fixed-camera", fixedSignScaled);
                
                // The legacy sign goes through the same bounds, sample-size and scaling steps. It
                // uses its own options object, so no values from the first decode carry over.
                int legacySignSizePx = DimensionUtils.toPixels(90, activity.getResources().getDisplayMetrics().density, 1);
                BitmapFactory.Options legacySignOpts = new BitmapFactory.Options();
                legacySignOpts.inJustDecodeBounds = true;
                BitmapFactory.decodeResource(activity.getResources(), R.drawable.legacy_fixed_camera_sign, legacySignOpts);
                
                legacySignOpts.inSampleSize = 1;
                while (legacySignOpts.outWidth / (legacySignOpts.inSampleSize * 2) >= legacySignSizePx && legacySignOpts.outHeight / (legacySignOpts.inSampleSize * 2) >= legacySignSizePx) {
                    legacySignOpts.inSampleSize *= 2;
                }
                
                legacySignOpts.inJustDecodeBounds = false;
                Bitmap legacySignRaw = BitmapFactory.decodeResource(activity.getResources(), R.drawable.legacy_fixed_camera_sign, legacySignOpts);
                Bitmap legacySignScaled = Bitmap.createScaledBitmap(legacySignRaw, legacySignSizePx, legacySignSizePx, true);
                if (legacySignScaled != legacySignRaw) legacySignRaw.recycle();
                style.addImage("legacy-fixed-camera", legacySignScaled);
                
                // The fixed-camera source also starts empty and feeds both the dot layer and the
                // icon layer below.
                GeoJsonSource fixedSignSource = new GeoJsonSource("taxipro-fixed-camera-source", FeatureCollection.fromFeatures(new Feature[0]));
                style.addSource(fixedSignSource);
                
                CircleLayer fixedSignDotLayer = new CircleLayer("taxipro-fixed-camera-dots", "taxipro-fixed-camera-source");
                // The dots show below zoom 13 and the icon layer from zoom 13 on, so each fixed
                // camera is drawn as one or the other, switching at 13.
                fixedSignDotLayer.setMaxZoom(13.0f);
                fixedSignDotLayer.setProperties(
                    new PaintPropertyValue<>("circle-radius", 6.0f),
                    new PaintPropertyValue<>("circle-color", "#168CFF"),
                    new PaintPropertyValue<>("circle-stroke-color", "#FFFFFF"),
                    new PaintPropertyValue<>("circle-stroke-width", 2.0f)
                );
                // Added below the signals layer, which was added above and so already exists for
                // this call. Signals therefore draw on top of fixed cameras.
                style.addLayerBelow(fixedSignDotLayer, "taxipro-signals-layer");
                
                SymbolLayer fixedSignIconLayer = new SymbolLayer("taxipro-fixed-camera-layer", "taxipro-fixed-camera-source");
                fixedSignIconLayer.setMinZoom(13.0f);
                // Here {icon} must name a registered image such as axis-fixed-camera or
                // legacy-fixed-camera, drawn at 0.26 of the registered bitmap's size.
                fixedSignIconLayer.setProperties(
                    iconImage("{icon}"),
                    new LayoutPropertyValue<>("icon-size", 0.26f),
                    iconAllowOverlap(true),
                    iconIgnorePlacement(true)
                );
                style.addLayerBelow(fixedSignIconLayer, "taxipro-signals-layer");
                
                // The controller receives the map and this style before its listeners are attached
                // and before showSelectedRoute and updateMarkers run.
                activity.mapController.map = activity.mapLibre;
                activity.mapController.style = style;
                activity.mapController.overlayView.mapController = new ActionListener(3, activity.mapLibre);
                activity.mapController.overlayView.invalidate();
                activity.mapController.markerCache = new RouteSessionHolder(new RouteSessionHolder(activity.mapController, activity.mapLibre, 3, false));
                activity.mapLibre.setOnMarkerClickListener(new ActionListener(0, activity.mapController));
                activity.mapController.eventListener = new MapMoveListener(activity.mapController);
                activity.mapController.clusterHelper = new MapReadyListener(activity.mapController);
                // The listeners registered here are the same objects stored in eventListener and
                // clusterHelper.
                activity.mapLibre.addOnCameraMoveStartedListener(activity.mapController.eventListener);
                activity.mapLibre.addOnCameraIdleListener(activity.mapController.clusterHelper);
                activity.mapController.showSelectedRoute();
                activity.mapController.updateMarkers();
                // This runs only with a cached route and an active controller. eventsVisible is
                // turned on, markers are updated a second time with it set, and then events are
                // requested.
                if (activity.mapController.routeCache != null && activity.mapController.active) {
                    activity.mapController.eventsVisible = true;
                    activity.mapController.updateMarkers();
                    activity.mapController.requestEvents();
                }
                
                // An overlay left over from an earlier style load is destroyed before a new one is
                // bound to this style.
                if (activity.panicOverlay != null) {
                    activity.panicOverlay.destroy();
                }
                
                // The overlay gets the parent view of contentFrame as its container.
                activity.panicOverlay = new PanicOverlay(activity, activity.mapLibre, style, activity.mapView, (View) activity.findViewById(R.id.contentFrame).getParent());
                String panicId = activity.getIntent().getStringExtra("panic_id");
                // An empty panic_id extra is treated like a missing one. Otherwise stopFollowing
                // runs before that panic is selected.
                if (panicId != null && !panicId.isEmpty()) {
                    activity.stopFollowing();
                    activity.panicOverlay.selectPanic(panicId);
                }
                
                // Signals fetched before the style was ready are drawn now, and the known centre
                // fetches its signals.
                activity.updateSignals(activity.signalList);
                activity.centerOnKnownLocation();
                // A center known before the style was ready is applied now.
                if (activity.cachedCenter != null) {
                    activity.moveCamera(activity.cachedCenter);
                }
                // Location updates start last, once sources, layers and the overlay exist.
                activity.startLocationUpdates();
                break;
            }
            case 1: {
                PanicMapActivity activity = (PanicMapActivity) host;
                if (activity.isFinishing() || activity.isDestroyed()) {
                    return;
                }
                
                // The panic map's overlay gets no container view. It selects the activity's
                // panicId, and refreshOverlay then redraws it.
                activity.panicOverlay = new PanicOverlay(activity, activity.mapLibreMap, style, activity.mapView, null);
                activity.panicOverlay.selectPanic(activity.panicId);
                activity.refreshOverlay();
                break;
            }
            default: {
                ZoneCreateMapActivity activity = (ZoneCreateMapActivity) host;
                // The style is kept on the activity so sources can later be reached by id, as the
                // location step below does with zone-center-source.
                activity.style = style;
                
                for (Layer layer : style.getLayers()) {
                    String id = layer.getId();
                    // Every symbol layer except the three highway-name layers is hidden here,
                    // settlement labels included. The non-symbol rules match mode 0, but buildings
                    // are left as the style defines them.
                    if (layer instanceof SymbolLayer) {
                        if (!id.equals("highway-name-path") && !id.equals("highway-name-minor") && !id.equals("highway-name-major")) {
                            layer.setProperties(visibility("none"));
                        }
                    } else if (id.equals("landuse_pitch") || id.equals("landuse_track") || id.equals("landuse_cemetery") || id.equals("landuse_hospital") || id.equals("landuse_school")) {
                        layer.setProperties(visibility("none"));
                    } else if (id.contains("rail") || id.contains("transit_rail")) {
                        layer.setProperties(visibility("none"));
                    } else if (id.startsWith("aeroway_")) {
                        layer.setProperties(visibility("none"));
                    } else if (id.startsWith("boundary_")) {
                        layer.setProperties(visibility("none"));
                    }
                }
                
                // The camera starts at this fixed point at zoom 16.5 and moves again below if a
                // last GPS fix is available.
                CameraPosition pos = new CameraPosition(new LatLng(42.5048, 27.4626), 16.5, -1.0, -1.0, null);
                activity.map.moveCamera(CameraUpdateFactory.newCameraPosition(pos));
                
                style.addImage("zone-center-image", activity.makeMarkerBitmap(R.drawable.zone_center, 28));
                GeoJsonSource centerSource = new GeoJsonSource("zone-center-source", FeatureCollection.fromFeatures(new Feature[0]));
                style.addSource(centerSource);
                // Layers are added in order, and each later one draws above earlier ones. The
                // existing-zone fills, lines and dots therefore end up over the center and handle
                // icons and the new-zone circle.
                SymbolLayer centerLayer = new SymbolLayer("zone-center-layer", "zone-center-source");
                centerLayer.setProperties(
                    iconImage("zone-center-image"),
                    new LayoutPropertyValue<>("icon-size", 1.0f),
                    iconAllowOverlap(true),
                    iconIgnorePlacement(true)
                );
                style.addLayer(centerLayer);
                
                style.addImage("zone-handle-image", activity.makeMarkerBitmap(R.drawable.zone_handle, 20));
                GeoJsonSource handleSource = new GeoJsonSource("zone-handle-source", FeatureCollection.fromFeatures(new Feature[0]));
                style.addSource(handleSource);
                SymbolLayer handleLayer = new SymbolLayer("zone-handle-layer", "zone-handle-source");
                handleLayer.setProperties(
                    iconImage("zone-handle-image"),
                    new LayoutPropertyValue<>("icon-size", 1.0f),
                    iconAllowOverlap(true),
                    iconIgnorePlacement(true)
                );
                style.addLayer(handleLayer);
                
                GeoJsonSource circleSource = new GeoJsonSource("zone-circle-source", FeatureCollection.fromFeatures(new Feature[0]));
                style.addSource(circleSource);
                FillLayer circleFillLayer = new FillLayer("zone-circle-fill-layer", "zone-circle-source");
                // Alpha 50 of 255 is about 20% opacity, so the map shows through the circle's
                // fill, while its outline uses full alpha 255.
                String blueFill = ColorUtils.colorToRgbaString(Color.argb(50, 0, 119, 255));
                circleFillLayer.setProperties(new PaintPropertyValue<>("fill-color", blueFill));
                style.addLayer(circleFillLayer);
                
                LineLayer circleLineLayer = new LineLayer("zone-circle-line-layer", "zone-circle-source");
                String blueLine = ColorUtils.colorToRgbaString(Color.argb(255, 0, 119, 255));
                circleLineLayer.setProperties(
                    new PaintPropertyValue<>("line-color", blueLine),
                    new PaintPropertyValue<>("line-width", 3.0f)
                );
                style.addLayer(circleLineLayer);
                
                GeoJsonSource existingNormalSource = new GeoJsonSource("zone-existing-normal-source", FeatureCollection.fromFeatures(new Feature[0]));
                style.addSource(existingNormalSource);
                FillLayer existingNormalFillLayer = new FillLayer("zone-existing-normal-fill-layer", "zone-existing-normal-source");
                // Existing normal zones get a lighter fill, alpha 40 of 255 (about 16%), and a
                // black outline 2 wide.
                String blueExistingFill = ColorUtils.colorToRgbaString(Color.argb(40, 0, 0, 255));
                existingNormalFillLayer.setProperties(new PaintPropertyValue<>("fill-color", blueExistingFill));
                style.addLayer(existingNormalFillLayer);
                
                LineLayer existingNormalLineLayer = new LineLayer("zone-existing-normal-line-layer", "zone-existing-normal-source");
                String blackLine = ColorUtils.colorToRgbaString(Color.BLACK);
                existingNormalLineLayer.setProperties(
                    new PaintPropertyValue<>("line-color", blackLine),
                    new PaintPropertyValue<>("line-width", 2.0f)
                );
                style.addLayer(existingNormalLineLayer);
                
                GeoJsonSource existingNightSource = new GeoJsonSource("zone-existing-night-source", FeatureCollection.fromFeatures(new Feature[0]));
                style.addSource(existingNightSource);
                FillLayer existingNightFillLayer = new FillLayer("zone-existing-night-fill-layer", "zone-existing-night-source");
                // Existing night zones are filled purple at alpha 50, about 20% opacity, with an
                // outline 2 wide.
                String purpleFill = ColorUtils.colorToRgbaString(Color.argb(50, 128, 0, 128));
                existingNightFillLayer.setProperties(new PaintPropertyValue<>("fill-color", purpleFill));
                style.addLayer(existingNightFillLayer);
                
                LineLayer existingNightLineLayer = new LineLayer("zone-existing-night-line-layer", "zone-existing-night-source");
                String purpleLine = ColorUtils.colorToRgbaString(Color.BLACK);
                existingNightLineLayer.setProperties(
                    new PaintPropertyValue<>("line-color", purpleLine),
                    new PaintPropertyValue<>("line-width", 2.0f)
                );
                style.addLayer(existingNightLineLayer);
                
                style.addImage("zone-existing-dot-image", activity.makeMarkerBitmap(R.drawable.zone_handle, 16));
                GeoJsonSource existingDotSource = new GeoJsonSource("zone-existing-dot-source", FeatureCollection.fromFeatures(new Feature[0]));
                style.addSource(existingDotSource);
                SymbolLayer existingDotLayer = new SymbolLayer("zone-existing-dot-layer", "zone-existing-dot-source");
                // Each dot shows its feature's label property 1.4 ems below the icon. Allowing
                // overlap and ignoring placement keeps both the icon and the label drawn even
                // where they collide.
                existingDotLayer.setProperties(
                    iconImage("zone-existing-dot-image"),
                    new LayoutPropertyValue<>("icon-size", 1.0f),
                    iconAllowOverlap(true),
                    iconIgnorePlacement(true),
                    new LayoutPropertyValue<>("text-field", new Expression("get", new Expression[]{new Expression.ExpressionLiteral("label")})),
                    new LayoutPropertyValue<>("text-size", 12.0f),
                    new PaintPropertyValue<>("text-color", ColorUtils.colorToRgbaString(Color.BLACK)),
                    new PaintPropertyValue<>("text-halo-color", ColorUtils.colorToRgbaString(Color.WHITE)),
                    new PaintPropertyValue<>("text-halo-width", 1.5f),
                    new LayoutPropertyValue<>("text-offset", new Float[]{0.0f, 1.4f}),
                    new LayoutPropertyValue<>("text-allow-overlap", Boolean.TRUE),
                    new LayoutPropertyValue<>("text-ignore-placement", Boolean.TRUE)
                );
                style.addLayer(existingDotLayer);
                
                LocationManager loc = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
                // The permission check keeps getLastKnownLocation from running without
                // fine-location access. Only the GPS provider's cached fix is read, and with no
                // fix the camera stays at the fixed start point.
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    Location last = loc.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                    if (last != null) {
                        double lat = last.getLatitude();
                        double lng = last.getLongitude();
                        // The fix becomes the zone center: the center source gets a single point
                        // at it, and the camera recentres on it at zoom 16.5.
                        activity.center = new LatLng(lat, lng);
                        if (activity.style != null) {
                            GeoJsonSource src = (GeoJsonSource) activity.style.getSource("zone-center-source");
                            if (src != null) {
                                // GeoJSON points take longitude first, the reverse of LatLng's
                                // order.
                                src.setGeoJson(Feature.fromGeometry(Point.fromLngLat(activity.center.getLongitude(), activity.center.getLatitude())));
                            }
                        }
                        if (activity.map != null) {
                            CameraPosition camPos = new CameraPosition(activity.center, 16.5, -1.0, -1.0, null);
                            activity.map.moveCamera(CameraUpdateFactory.newCameraPosition(camPos));
                        }
                    }
                }
                
                // Method 0 is a GET with no body. One ZoneListCallback receives the response and a
                // second instance the error, and the request runs asynchronously once queued.
                JsonObjectRequest req = new JsonObjectRequest(0, BackendConfig.API + "zones_list.php", null, new ZoneListCallback(activity), new ZoneListCallback(activity));
                RequestQueueHolder.getRequestQueue(activity).add(req);
            }
        }
    }
}
