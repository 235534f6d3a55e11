package com.example.taxipro;

import org.maplibre.android.style.layers.Layer;

import v4.MapPoint;

/**
 * Pairs a map layer with its from and to points, and all three are fixed once built.
 */
public final class LayerBinding {
    public final Layer layer;
    public final MapPoint fromPoint;
    public final MapPoint toPoint;

    public LayerBinding(Layer layer, MapPoint fromPoint, MapPoint toPoint) {
        this.layer = layer;
        this.fromPoint = fromPoint;
        this.toPoint = toPoint;
    }
}
