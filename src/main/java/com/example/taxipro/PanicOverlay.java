/*
 * Shows live panic alerts from PanicState on a MapLibre map as circle markers, and shows an info
 * card for the selected active alert in a view laid over the map. attach registers for the
 * PANIC_UPDATED local broadcast, shows the overlay, calls updatePanics and posts the refresher.
 * detach undoes that, and destroy also unhooks the map listeners and removes the overlay.
 * updatePanics rebuilds the panics map and the GeoJSON source from the alert list, creates,
 * updates or removes card views, picks a selection and may move the camera to a pending focus id.
 * It then calls layoutOverlay, which sizes and places the one visible card clear of the anchor
 * view.
 */
package com.example.taxipro;

import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.maplibre.android.camera.CameraPosition;
import org.maplibre.android.camera.CameraUpdate;
import org.maplibre.android.camera.CameraUpdateFactory;
import org.maplibre.android.geometry.LatLng;
import org.maplibre.android.maps.MapLibreMap;
import org.maplibre.android.maps.MapView;
import org.maplibre.android.maps.Style;
import org.maplibre.android.style.layers.CircleLayer;
import org.maplibre.android.style.layers.PropertyFactory;
import org.maplibre.android.style.sources.GeoJsonSource;
import org.maplibre.geojson.Feature;
import org.maplibre.geojson.FeatureCollection;
import org.maplibre.android.utils.ColorUtils;
import org.maplibre.android.utils.MathUtils;
import org.maplibre.geojson.Point;

public final class PanicOverlay {
    private static final String PANIC_LAYER_ID = "dabg-panic-layer";
    private static final String PANIC_SOURCE_ID = "dabg-panic-source";

    public final Context context;
    public final FrameLayout overlay;
    public final MapView mapView;
    public final MapLibreMap mapWrapper;
    public final View anchor;

    public final GeoJsonSource panicSource;
    /**
     * Holds the alerts that passed the live and coordinate checks in the last updatePanics, keyed
     * by id in alert order. Non-active alerts are kept too. A later duplicate id replaces the
     * stored object but keeps the first position.
     */
    public final LinkedHashMap panics = new LinkedHashMap();
    public final PanicLayerTapListener renderListener;
    public final MapCallbackAdapter stateListener;
    public final OverlayLayoutListener layoutListener;
    public final androidx.appcompat.app.AppBroadcastReceiver receiver;
    /**
     * Card TextViews keyed by panic id, created only for alerts whose state is active. Each card
     * is also a child of overlay, and an entry leaves both together.
     */
    public final LinkedHashMap views = new LinkedHashMap();

    /**
     * True between attach and detach. While it is false, layoutOverlay returns early and
     * selectPanic skips its refresh.
     */
    public boolean active;
    public boolean destroyed;
    /**
     * Id whose camera move is still owed. It is cleared only after updatePanics actually moves the
     * camera, and while it is set it stops updatePanics from replacing the selection.
     */
    public String pendingFocusId = "";
    /**
     * Id of the one card layoutOverlay shows; empty means no card is shown.
     */
    public String selectedId = "";

    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Posted by attach. detach's removeCallbacksAndMessages(null) drops it along with any other
     * pending posts.
     */
    public final TaskRunnable3 refresher = new TaskRunnable3(13, this);

    /**
     * Adds the empty panic source and its circle layer to the given style, puts a full-size
     * overlay inside the map view, and hooks map click, camera move and layout listeners. It ends
     * by calling attach, so the overlay is live once constructed.
     */
    public PanicOverlay(Context context, MapLibreMap mapWrapper, Style style, MapView mapView, View anchor) {
        this.context = context;
        this.mapWrapper = mapWrapper;
        this.mapView = mapView;
        this.anchor = anchor;
        
        // Starts with no features; updatePanics replaces the whole collection on each call.
        GeoJsonSource geoJsonSource = new GeoJsonSource(PANIC_SOURCE_ID, FeatureCollection.fromFeatures(new Feature[0]));
        this.panicSource = geoJsonSource;
        style.addSource(geoJsonSource);

        CircleLayer circleLayer = new CircleLayer(PANIC_LAYER_ID, PANIC_SOURCE_ID);
        circleLayer.withProperties(
                PropertyFactory.circleRadius(Float.valueOf(5.5f)),
                PropertyFactory.circleColor("#ee3030"),
                PropertyFactory.circleStrokeColor(ColorUtils.colorToRgbaString(-1)),
                PropertyFactory.circleStrokeWidth(Float.valueOf(1.5f))
        );
        style.addLayer(circleLayer);

        this.overlay = new FrameLayout(context);
        this.overlay.setClipChildren(true);
        this.overlay.setClipToPadding(true);
        // -1 for both sizes is MATCH_PARENT, so the overlay spans the map view and layoutOverlay
        // can treat its size as the map's.
        mapView.addView(this.overlay, new FrameLayout.LayoutParams(-1, -1));

        this.renderListener = new PanicLayerTapListener(this, mapWrapper);
        mapWrapper.addOnMapClickListener(this.renderListener);
        
        this.stateListener = new MapCallbackAdapter(this);
        mapWrapper.addOnCameraMoveListener(this.stateListener);

        this.layoutListener = new OverlayLayoutListener(1, this);
        mapView.addOnLayoutChangeListener(this.layoutListener);

        // Created here but registered only in attach, so it listens only while active.
        this.receiver = new androidx.appcompat.app.AppBroadcastReceiver(4, this);
        attach();
    }

    /**
     * Later calls return at once. detach unregisters the receiver and cancels handler posts;
     * setting destroyed afterwards makes any later attach a no-op.
     */
    public final void destroy() {
        if (this.destroyed) {
            return;
        }
        detach();
        this.destroyed = true;

        MapLibreMap mapWrapper = this.mapWrapper;
        mapWrapper.removeOnMapClickListener(this.renderListener);
        
        MapCallbackAdapter listener = this.stateListener;
        mapWrapper.removeOnCameraMoveListener(listener);

        MapView mapView = this.mapView;
        mapView.removeOnLayoutChangeListener(this.layoutListener);
        // Removing the overlay also drops every card view, so clearing views and panics leaves no
        // references to detached cards.
        mapView.removeView(this.overlay);

        this.views.clear();
        this.panics.clear();
    }

    /**
     * Example: with density 2.75, dpToPx(12) is round(33.0) = 33 pixels.
     */
    public final int dpToPx(int i) {
        return Math.round(i * this.context.getResources().getDisplayMetrics().density);
    }

    /**
     * Null or empty ids are ignored. While detached the id is only stored, and the updatePanics
     * call inside attach later applies both the selection and the camera move.
     */
    public final void selectPanic(String id) {
        if (id == null || id.isEmpty()) {
            return;
        }
        this.selectedId = id;
        this.pendingFocusId = id;
        if (this.active) {
            updatePanics();
        }
    }

    /**
     * Leaves the map listeners and card views in place, so a later attach can resume from the
     * current state.
     */
    public final void detach() {
        LocalBroadcastManager.getInstance(this.context).unregisterReceiver(this.receiver);
        this.active = false;
        this.handler.removeCallbacksAndMessages(null);
        this.overlay.setVisibility(View.GONE);
    }

    /**
     * Shows only the card for selectedId and hides the rest. It places that card inside a 12dp
     * margin, and the area shrinks to stay clear of the anchor view when the anchor is shown.
     */
    public final void layoutOverlay() {
        if (!this.active) return;
        View view = this.overlay;
        // A width of 0 means the overlay has not been laid out yet, so there is nothing to place
        // against.
        if (view.getWidth() == 0) return;

        int width = view.getWidth();
        int height = view.getHeight();
        int dpToPx = dpToPx(12);
        // i2 and i3 are the right and bottom edges of the usable area.
        int i2 = width - dpToPx;
        int i3 = height - dpToPx;

        View view2 = this.anchor;
        if (view2 != null && view2.isShown() && view2.getWidth() > 0 && view2.getHeight() > 0) {
            int[] mapViewLoc = new int[2];
            int[] anchorLoc = new int[2];
            mapView.getLocationOnScreen(mapViewLoc);
            view2.getLocationOnScreen(anchorLoc);
            // These are the anchor's coordinates relative to the map view. Because the overlay
            // fills the map view, they are overlay coordinates too.
            int i5 = anchorLoc[0] - mapViewLoc[0];
            int i6 = anchorLoc[1] - mapViewLoc[1];

            // An anchor wider than half the overlay is treated as a bar below the area, so the
            // bottom edge moves up to its top minus the margin. A narrower anchor pulls in the
            // right edge instead.
            if (view2.getWidth() > width / 2) {
                i3 = Math.min(i3, i6 - dpToPx);
            } else {
                i2 = Math.min(i2, i5 - dpToPx);
            }
        }

        int dpToPx2 = dpToPx(420);
        int availableWidth = i2 - dpToPx;
        // Card width is at most 420dp and at least 1. Example at density 2 on a 1080 by 1920
        // overlay with no anchor: the margin is 24, i2 is 1056, availableWidth is 1032 and width2
        // is 840.
        int width2 = Math.max(1, Math.min(dpToPx2, availableWidth));

        // Iterating panics rather than views skips cards whose id has dropped out. Every card
        // found here is hidden unless it is the selected one.
        for (java.util.Map.Entry entry : (Set<java.util.Map.Entry>) this.panics.entrySet()) {
            View textView = (TextView) this.views.get(entry.getKey());
            if (textView == null) continue;

            boolean isSelected = ((String) entry.getKey()).equals(this.selectedId);
            textView.setVisibility(isSelected ? View.VISIBLE : View.GONE);
            if (!isSelected) continue;

            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) textView.getLayoutParams();
            if (layoutParams.width != width2) {
                layoutParams.width = width2;
                textView.setLayoutParams(layoutParams);
            }

            // Measures the card now so its height is known before the next layout pass. The height
            // is limited to the space between the top margin and the bottom edge.
            textView.measure(
                View.MeasureSpec.makeMeasureSpec(width2, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(Math.max(1, i3 - dpToPx), View.MeasureSpec.AT_MOST)
            );

            // Centers the card between the left margin and the right edge. In the example above, x
            // = 24 + (1032 - 840) / 2 = 120.
            float xPos = dpToPx + Math.max(0.0f, (availableWidth - width2) / 2.0f);
            textView.setTranslationX(xPos);
            // Aligns the card's bottom to i3, but never above the top margin. A measured height of
            // 300 in the example gives y = 1896 - 300 = 1596.
            float yPos = Math.max(dpToPx, i3 - textView.getMeasuredHeight());
            textView.setTranslationY(yPos);
        }
    }

    /**
     * Does nothing if already active or after destroy.
     */
    public final void attach() {
        if (this.active || this.destroyed) {
            return;
        }
        this.active = true;

        LocalBroadcastManager.getInstance(this.context).registerReceiver(this.receiver, new IntentFilter("com.example.taxipro.PANIC_UPDATED"));
        this.overlay.setVisibility(View.VISIBLE);
        // Draws the current alerts immediately instead of waiting for a broadcast.
        updatePanics();
        this.handler.post(this.refresher);
    }

    /**
     * Rebuilds everything from PanicState's current alert array, so repeated calls with the same
     * data give the same markers, cards and selection.
     */
    public final void updatePanics() {
        Context context = this.context;
        PanicState instance = PanicState.getInstance(context);
        JSONArray alerts = instance.getAlerts();
        ArrayList<Feature> featureList = new ArrayList<>();
        // panics is refilled from scratch, while views persists. Existing cards are reused, and
        // only their changed text or border is reapplied.
        this.panics.clear();

        for (int i = 0; i < alerts.length(); i++) {
            JSONObject optJSONObject = alerts.optJSONObject(i);
            if (optJSONObject == null) continue;

            // Alerts that SessionUtils2.isStatusLive rejects, given their state, stopped_at and
            // the server clock, get neither a marker nor a card.
            if (!SessionUtils2.isStatusLive(optJSONObject.optString("state"), optJSONObject.optLong("stopped_at"), instance.getServerNowSeconds())) continue;

            // Missing coordinates default to NaN, so they fail the finite check. The local named
            // latitude holds the longitude field.
            double optDouble = optJSONObject.optDouble("latitude", Double.NaN);
            double latitude = optJSONObject.optDouble("longitude", Double.NaN);
            if (!(!Double.isFinite(optDouble) || !Double.isFinite(latitude))) {
                // Out-of-range coordinates are skipped, not clamped.
                if (!(Math.abs(optDouble) > 90.0d) && !(Math.abs(latitude) > 180.0d)) {
                    String panicId = optJSONObject.optString("id");
                    // A repeated id overwrites the earlier entry here, yet both alerts still add a
                    // feature.
                    this.panics.put(panicId, optJSONObject);

                    // GeoJSON points take longitude first.
                    Point point = Point.fromLngLat(latitude, optDouble);
                    Feature fromGeometry = Feature.fromGeometry(point);
                    fromGeometry.addStringProperty("panic_id", panicId);
                    fromGeometry.addStringProperty("state", optJSONObject.optString("state"));
                    featureList.add(fromGeometry);

                    // Live alerts that are not in the active state stay on the map as markers but
                    // lose their card.
                    if (!"active".equals(optJSONObject.optString("state"))) {
                        TextView removedView = (TextView) this.views.remove(panicId);
                        if (removedView != null) {
                            this.overlay.removeView(removedView);
                        }
                    } else {
                        TextView view = (TextView) this.views.get(panicId);
                        if (view == null) {
                            TextView textView = new TextView(context);
                            textView.setTextColor(-1);
                            textView.setTextSize(16.0f);
                            textView.setTypeface(Typeface.createFromAsset(context.getAssets(), "montserrat_bold.ttf"));
                            textView.setGravity(8388611);
                            textView.setPadding(dpToPx(10), dpToPx(8), dpToPx(10), dpToPx(8));
                            textView.setIncludeFontPadding(false);
                            textView.setOnClickListener(new AcknowledgeClickListener(4, this, panicId));
                            
                            // The card starts 200dp wide with wrap-content height (-2);
                            // layoutOverlay later resets the width.
                            this.overlay.addView(textView, new FrameLayout.LayoutParams(dpToPx(200), -2));
                            this.views.put(panicId, textView);
                            view = textView;
                        }

                        String sb;
                        // Test alerts show a single label instead of driver details.
                        if (optJSONObject.optBoolean("is_test")) {
                            sb = "ТЕСТ";
                        } else {
                            String optString = optJSONObject.optString("name");
                            String optString2 = optJSONObject.optString("nickname");
                            String optString3 = optJSONObject.optString("phone");
                            String carMake = optJSONObject.optString("car_make");
                            String carPlate = optJSONObject.optString("car_plate");
                            
                            // Example: an empty name with nickname "Bo" gives "Bo"; if both are
                            // set, they are joined with " · "; if both are empty, the line becomes
                            // "—".
                            String trim = optString == null ? "" : optString.trim();
                            String trimmedNick = optString2 == null ? "" : optString2.trim();
                            if (!trimmedNick.isEmpty()) {
                                String separator = trim.isEmpty() ? "" : " · ";
                                trim = trim + separator + trimmedNick;
                            }

                            // Builds four lines: name, phone, car make and plate. Each is trimmed
                            // and replaced by "—" when blank, so the card keeps a fixed shape.
                            sb = new StringBuilder()
                                .append(trim.isEmpty() ? "—" : trim)
                                .append("\n")
                                .append((optString3 == null ? "" : optString3.trim()).isEmpty() ? "—" : optString3 == null ? "" : optString3.trim())
                                .append("\n")
                                .append((carMake == null ? "" : carMake.trim()).isEmpty() ? "—" : carMake == null ? "" : carMake.trim())
                                .append("\n")
                                .append((carPlate == null ? "" : carPlate.trim()).isEmpty() ? "—" : carPlate == null ? "" : carPlate.trim())
                                .toString();
                        }

                        // Setting the text only when it changes avoids a relayout on every
                        // refresh.
                        if (!sb.contentEquals(view.getText())) {
                            view.setText(sb);
                        }

                        int i2 = "closed".equals(optJSONObject.optString("state")) ? -13393944 : -1167312;
                        // The stroke color is kept in the tag, so the background drawable is
                        // rebuilt only when that color differs.
                        if (!Integer.valueOf(i2).equals(view.getTag())) {
                            GradientDrawable gradientDrawable = new GradientDrawable();
                            gradientDrawable.setColor(-15261399);
                            gradientDrawable.setCornerRadius(dpToPx(10));
                            gradientDrawable.setStroke(dpToPx(2), i2);
                            view.setBackground(gradientDrawable);
                            view.setTag(Integer.valueOf(i2));
                        }

                        String base = "closed".equals(optJSONObject.optString("state")) ? "Спряна PANIC аларма" : "Активна PANIC аларма";
                        // The accessibility description adds a status header before the card text.
                        // When position_stale is true, it also adds a note that this is the last
                        // known position.
                        StringBuilder base2 = new StringBuilder()
                            .append(base)
                            .append("\n")
                            .append(sb)
                            .append(optJSONObject.optBoolean("position_stale") ? "\nПоследна известна позиция" : "");


                        view.setContentDescription(base2.toString());
                    }
                }
            }
        }
        
        // Copies the keys first because entries are removed while iterating. Drops cards for ids
        // that are no longer among the live alerts.
        ArrayList arrayList2 = new ArrayList(this.views.keySet());
        int size2 = arrayList2.size();
        for (int i2 = 0; i2 < size2; i2++) {
            String panicId = (String) arrayList2.get(i2);
            if (!this.panics.containsKey(panicId)) {
                this.overlay.removeView((View) this.views.remove(panicId));
            }
        }

        // A pending focus keeps its id as the selection even before that alert arrives. Otherwise
        // a vanished selection falls back to the first alert in order, or to empty when there are
        // none.
        if (!this.panics.containsKey(this.selectedId) && this.pendingFocusId.isEmpty()) {
            this.selectedId = this.panics.isEmpty() ? "" : (String) this.panics.keySet().iterator().next();
        }

        // Markers are replaced in a single call after all features are built.
        this.panicSource.setGeoJson(FeatureCollection.fromFeatures(featureList));

        // The camera moves only once the map view has a size and the focused alert exists.
        // Otherwise the id stays pending and the next update retries.
        if (!this.pendingFocusId.isEmpty()) {
            View mapView = this.mapView;
            if (mapView.getWidth() != 0 && mapView.getHeight() != 0) {
                JSONObject focusObj = (JSONObject) this.panics.get(this.pendingFocusId);
                if (focusObj != null) {
                    if (context instanceof Map) {
                        ((Map) context).stopFollowing();
                    }

                    LatLng target = new LatLng(focusObj.optDouble("latitude"), focusObj.optDouble("longitude"));
                    // Clamping 0 to the range 0 to 60 yields 0, so the camera is flat; it uses
                    // zoom 16, bearing 0 and zero padding.
                    double tilt = MathUtils.clamp(0.0d, 0.0d, 60.0d);
                    CameraUpdate update = CameraUpdateFactory.newCameraPosition(new CameraPosition(target, 16.0d, tilt, 0.0d, new double[]{0.0d, 0.0d, 0.0d, 0.0d}));
                    // moveCamera jumps to the position without animation.
                    this.mapWrapper.moveCamera(update);
                    this.pendingFocusId = "";
                }
            }
        }
        // Runs last so the card placement uses the selection and text set above.
        layoutOverlay();
    }
}
