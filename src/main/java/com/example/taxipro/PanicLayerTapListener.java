package com.example.taxipro;

import android.graphics.PointF;
import android.graphics.RectF;

import java.util.List;

import org.maplibre.android.geometry.LatLng;
import org.maplibre.geojson.Feature;

public final class PanicLayerTapListener implements org.maplibre.android.maps.u_2 {
    public final PanicOverlay owner;
    public final org.maplibre.android.maps.v_2 map;

    public PanicLayerTapListener(PanicOverlay owner, org.maplibre.android.maps.v_2 map) {
        this.owner = owner;
        this.map = map;
    }

    @Override
    public final boolean a(LatLng point) {
        // Ignores taps while the owner is inactive.
        if (!owner.active) return false;
        PointF pt = map.c.d(point);
        // A 22dp pad on each side gives a 44dp square hit area around the tap.
        float pad = owner.dpToPx(22);
        List feats = map.h(new RectF(
                pt.x - pad, pt.y - pad, pt.x + pad, pt.y + pad), "dabg-panic-layer");
        if (!feats.isEmpty()) {
            // Only the first returned feature is selected. The method returns true only when a
            // feature was found.
            owner.selectPanic(((Feature) feats.get(0)).getStringProperty("panic_id"));
            return true;
        }
        return false;
    }
}
