/*
 * Map click handler that works only while its PanicOverlay is active: it looks for a rendered
 * panic marker under the tap and passes that marker's panic_id to the overlay.
 */
package com.example.taxipro;

import android.graphics.PointF;
import android.graphics.RectF;

import java.util.List;

import org.maplibre.android.geometry.LatLng;
import org.maplibre.android.maps.MapLibreMap;
import org.maplibre.geojson.Feature;

public final class PanicLayerTapListener implements MapLibreMap.OnMapClickListener {
    public final PanicOverlay owner;
    public final MapLibreMap map;

    public PanicLayerTapListener(PanicOverlay owner, MapLibreMap map) {
        this.owner = owner;
        this.map = map;
    }

    @Override
    public final boolean onMapClick(LatLng point) {
        // Returning false leaves the click to other map listeners, both when the overlay is
        // inactive and when no marker is hit.
        if (!owner.active) return false;
        PointF pt = map.getProjection().toScreenLocation(point);
        // Tap tolerance is 22dp on each side of the point, a square 44dp wide, and the query
        // covers only dabg-panic-layer.
        float pad = owner.dpToPx(22);
        List feats = map.queryRenderedFeatures(new RectF(
                pt.x - pad, pt.y - pad, pt.x + pad, pt.y + pad), "dabg-panic-layer");
        if (!feats.isEmpty()) {
            // When several markers overlap, only the first returned feature is selected.
            owner.selectPanic(((Feature) feats.get(0)).getStringProperty("panic_id"));
            return true;
        }
        return false;
    }
}
