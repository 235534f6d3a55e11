/*
 * Routes several unrelated callbacks (Volley errors and string replies, location-fix results,
 * marker taps, touch forwarding and window-inset changes) through one object, where the
 * constructor's kind picks the behaviour and target is the object it acts on. Kind only matters in
 * onErrorResponse, onSuccess, dispatchTouch and onApplyWindowInsets, and each of them casts target
 * to the type its branch expects, so kind and target must be paired to match. onResponse,
 * onMarkerClick and notifySignals ignore kind and always cast target to their own fixed type. The
 * only state kept here is the two final fields.
 */
package com.example.taxipro;

import android.location.Location;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.tasks.OnSuccessListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Objects;

import org.maplibre.android.annotations.Marker;
import org.maplibre.android.camera.CameraUpdateFactory;
import org.maplibre.android.geometry.LatLng;
import org.maplibre.android.geometry.LatLngBounds;
import org.maplibre.android.maps.MapLibreMap;

public final class ActionListener implements OnApplyWindowInsetsListener, Response.ErrorListener, OnSuccessListener<Object>,
        MapLibreMap.OnMarkerClickListener, Response.Listener<String> {

    /**
     * Branch selector: errors use 6 or default, location results 9 or default, touches 7 or
     * default, insets 5, 11 or default; any other value falls to the default branch of each.
     */
    public final int kind;
    public final Object target;

    public ActionListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onErrorResponse(VolleyError error) {

        // Kind 6 reports a readable message to a ResultConsumer; every other kind treats target as
        // a pending version report.
        switch (kind) {

            case 6: {
                // The helper is given a fallback text to use when it cannot build a message from
                // the error itself.
                String message = ApiErrorHelper.errorMessage(error, "Няма връзка. Опитай отново.");
                ((ResultConsumer) target).accept(message);
                break;
            }

            default: {
                // The slot is cleared only while it still holds this listener's target, so a newer
                // pending report set in the meantime survives; the class lock guards the check and
                // the write together.
                synchronized (AppVersionReporter.class) {
                    if (AppVersionReporter.pendingReport == target) {
                        AppVersionReporter.pendingReport = null;
                    }
                }
                break;
            }
        }
    }

    @Override
    public void onSuccess(Object object) {

        Object target = this.target;

        int kind = this.kind;

        // Both branches expect a Location result, which may be null when no fix is available.
        Location location = (Location) object;

        switch (kind) {

            case 9: {

                int i = Map.DEFAULT_MODE;

                Map map = (Map) target;

                if (location != null) {

                    // Drops fixes that arrive after the screen is finishing, destroyed or not
                    // started, and fixes worse than 35 m; for example accuracy 50 is ignored,
                    // while a fix with no accuracy value is accepted.
                    if (map.isFinishing() || map.isDestroyed() || !map.started || (location.hasAccuracy() && location.getAccuracy() > 35.0f)) {
                        return;
                    }

                    map.lastLocation = location;

                    // Pans only while the camera follows the driver and no camera task is already
                    // scheduled, so a fix cannot cut across a pending camera move.
                    if (map.mapLibre != null && map.cameraFollowing && !map.cameraTaskScheduled) {
                        map.moveCamera(new LatLng(location.getLatitude(), location.getLongitude()));
                    }

                    map.centerOnKnownLocation();
                } else {
                    map.getClass();
                }
                return;
            }

            default: {

                int i2 = SignalActivity.NO_STATE;

                // Default kind: the fix is copied into the application object so other screens can
                // read the last known coordinates.
                SignalActivity signalActivity = (SignalActivity) target;

                signalActivity.getClass();

                if (location != null) {

                    double latitude = location.getLatitude();

                    double longitude = location.getLongitude();

                    ((GlobalClass) signalActivity.getApplicationContext()).latitude = latitude;
                    ((GlobalClass) signalActivity.getApplicationContext()).longitude = longitude;
                }
            }
        }
    }

    /**
     * Kind 12: the server's reply to a fixed-camera confirmation (target = the prompt card). A
     * reply with status "ok" or "success" closes the prompt if it is still the one shown and
     * dismisses its camera as DrawerController.dismiss does, so the next camera's card can show;
     * otherwise its buttons come back on for another try.
     */
    @Override
    public void onResponse(String response) {
        View prompt = (View) target;
        // A reply for a prompt that has since been replaced or hidden is ignored, so it cannot
        // close or re-enable the wrong card.
        if (PendingView.shownLayout != prompt) return;
        String status = "";
        try {
            // Unparsable JSON leaves status empty, which counts as a failure below.
            status = new org.json.JSONObject(response).optString("status", "");
        } catch (org.json.JSONException ignored) {
        }
        if ("ok".equalsIgnoreCase(status) || "success".equalsIgnoreCase(status)) {
            PendingView.hide();
            DrawerController.dismiss();
        } else {
            // Any status other than ok or success, including an empty one, re-enables the whole
            // card so the driver can answer again.
            setEnabledDeep(prompt, true);
        }
    }

    /**
     * Sets the enabled flag on the view and, recursively, on every descendant of a ViewGroup, so
     * the card's buttons change together.
     */
    private static void setEnabledDeep(View view, boolean enabled) {
        view.setEnabled(enabled);
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) setEnabledDeep(group.getChildAt(i), enabled);
        }
    }

    /**
     * Called with new signal ids for a LocationService target; queues them on the service's
     * overlay controller and shows them at once.
     */
    public void notifySignals(ArrayList signals) {

        LocationService service = (LocationService) target;

        if (service.shuttingDown) {
            return;
        }

        CameraOverlayController controller = service.signalNotifier;

        if (controller == null) {
            return;
        }

        String ownerId = TaxiUtils2.getDriverId(controller.appContext);

        String authToken = ApiSecrets.token;

        // A change of driver id or token since the last call wipes the controller before the new
        // pair is stored, so entries from the old session are not shown.
        if (!Objects.equals(controller.ownerId, ownerId) || !Objects.equals(controller.authToken, authToken)) {
            controller.reset();
        }

        controller.ownerId = ownerId;

        controller.authToken = authToken;

        // With no valid session nothing is queued.
        if (!controller.isSessionValid()) {
            return;
        }

        int i = 0, signalsSize = signals.size();

        boolean first = true;

        while (i < signalsSize) {

            // The queue holds at most 20 entries; for example with 18 already waiting and 5 new
            // ids, only the first 2 are added.
            if (controller.pendingQueue.size() >= 20) {
                break;
            }

            // Only the first entry added in this call gets true as its flag.
            controller.pendingQueue.add(new TimestampedEntry((String) signals.get(i++), first));

            first = false;
        }

        // Newly online friends were queued: one sound for the whole batch.
        if (!first) {
            controller.playFriendSound();
        }

        // Cancels any delayed run of the dismiss task and runs it right away, so the queue is
        // processed now instead of on the old timer.
        controller.mainHandler.removeCallbacks(controller.dismissRunnable);

        controller.dismissRunnable.run();
    }

    /**
     * Returning false leaves the tap to the map's default handling; true means it was handled
     * here.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {

        MapController c = (MapController) target;

        if (c.active) {

            Map activity = c.activity;

            if (TaxiStandUtils.hasRouteAccess(activity)) {

                RouteSessionHolder cache = c.markerCache;

                // Marker entries are matched by their label against the marker's numeric id as
                // text; the first match wins.
                String markerId = Long.toString(marker.getId());

                List<ApiRoadData.Event> clusterEvents = Collections.emptyList();

                for (MarkerEntry entry : ((LinkedHashMap<?, MarkerEntry>) cache.secondary).values()) {

                    if (entry.label.equals(markerId)) {

                        // The stops are copied so the filtering below does not change the cached
                        // entry.
                        clusterEvents = new ArrayList<>(entry.stops);

                        break;
                    }
                }

                clusterEvents.removeIf(new ItemPredicate(0));

                // No events left after filtering means the tap is passed on.
                if (clusterEvents.isEmpty()) {
                    return false;
                }

                if (clusterEvents.size() == 1) {
                    c.showEventInfo(clusterEvents.get(0));
                    return true;
                }

                // A group of two or more zooms in first while the camera is more than 0.1 below
                // the threshold; for example zoom 14 with a threshold of 16 zooms, while 15.95
                // falls through to the list.
                if (activity != null && activity.mapLibre != null && clusterEvents.size() >= 2) {

                    MapLibreMap map = activity.mapLibre;
                    double zoom = map.getCameraPosition().zoom;
                    double threshold = activity.priceRange.maxValue;

                    if (!(zoom >= threshold - 0.1)) {

                        // ПРИБЛИЖАВАНЕ КЪМ ГРУПАТА ОБЕКТИ
                        LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();

                        double minLat = 90.0;
                        double maxLat = -90.0;
                        double minLng = 180.0;
                        double maxLng = -180.0;

                        for (ApiRoadData.Event event : clusterEvents) {

                            boundsBuilder.include(new LatLng(event.lat, event.lon));
                            minLat = Math.min(minLat, event.lat);
                            maxLat = Math.max(maxLat, event.lat);
                            minLng = Math.min(minLng, event.lon);
                            maxLng = Math.max(maxLng, event.lon);
                        }

                        // Events all within 1e-5 degrees of each other cannot be separated by
                        // zooming, so they go straight to the list.
                        boolean sameLocation = (maxLat - minLat < 1.0E-5) && (maxLng - minLng < 1.0E-5);

                        if (!sameLocation) {

                            // Following is turned off so the next location fix does not pull the
                            // camera back from the group.
                            activity.cameraFollowing = false;

                            LatLngBounds bounds = boundsBuilder.build();

                            float density = activity.getResources().getDisplayMetrics().density;

                            // 72 dp of padding on every side, converted to pixels; on a density of
                            // 2.0 that is 144 px.
                            int paddingPx = Math.round(72.0f * density);

                            activity.mapLibre.easeCamera(CameraUpdateFactory.newLatLngBounds(bounds, paddingPx, paddingPx, paddingPx, paddingPx));

                            return true;
                        }
                    }
                }

                // Reached when zoomed in enough or when the events share one spot: a picker lists
                // them, and the chosen item is handed to the RoadEventClickListener.
                StyledDialogBuilder builder = new StyledDialogBuilder(activity);
                builder.setTitle("Обекти от АПИ");
                CharSequence[] items = (CharSequence[]) clusterEvents.stream().map(new ArrayListFactory(0))
                        .toArray(new StringArrayFactory());
                RoadEventClickListener listener = new RoadEventClickListener(c, clusterEvents, 0);
                builder.setItems(items, listener);
                builder.show();
                return true;
            }
        }

        return false;
    }

    public boolean dispatchTouch(MotionEvent motionEvent) {

        switch (this.kind) {

            case 7: {

                // Kind 7 hands the event to the wrapped window callback and returns its result.
                boolean dispatchTouchEvent = ((WindowTouchCallback) target).getWrapped().dispatchTouchEvent(motionEvent);

                return dispatchTouchEvent;
            }

            default: {

                // Every other kind lets the notice panel handle the touch.
                return SignalNoticePanel.handleTouch((SignalNoticePanel) target, motionEvent);
            }
        }
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat windowInsetsCompat) {

        Object target = this.target;

        switch (kind) {

            case 5: {

                FavoriteStandsActivity favorites = (FavoriteStandsActivity) target;

                int i = FavoriteStandsActivity.DEFAULT_FLAGS;

                // The list screen pads its view by the inset on each side plus 8 dp.
                Insets insets = windowInsetsCompat.getInsets(7);

                int paddingLeft = insets.left + favorites.dpToPx(8);
                int paddingTop = insets.top + favorites.dpToPx(8);
                int paddingRight = insets.right + favorites.dpToPx(8);
                int paddingBottom = insets.bottom + favorites.dpToPx(8);

                view.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);

                return windowInsetsCompat;
            }

            case 11: {

                PinKeypadView keypad = (PinKeypadView) target;

                keypad.getClass();

                // The keypad is padded by exactly the insets and then asks for a new layout pass.
                Insets systemBars = windowInsetsCompat.getInsets(7);

                int left = systemBars.left;
                int top = systemBars.top;
                int right = systemBars.right;
                int bottom = systemBars.bottom;

                keypad.setPadding(left, top, right, bottom);

                keypad.requestLayout();

                return windowInsetsCompat;
            }

            default: {

                OverlayPanel overlayPanel = (OverlayPanel) target;

                overlayPanel.getClass();

                Insets systemBars = windowInsetsCompat.getInsets(7);
                int left = systemBars.left;
                int top = systemBars.top;
                int right = systemBars.right;

                // The bottom of the second inset type is stored before padding is applied, because
                // updateKeyboardOffset runs after it and works from the freshly stored value.
                overlayPanel.lastBottomOffset = windowInsetsCompat.getInsets(8).bottom;

                int bottom = systemBars.bottom;

                overlayPanel.setPadding(left, top, right, bottom);

                overlayPanel.updateKeyboardOffset();

                return windowInsetsCompat;
            }
        }
    }
}
