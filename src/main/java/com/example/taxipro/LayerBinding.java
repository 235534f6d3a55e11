/*
 * Immutable holder that pairs a MapLibre style layer with two property values, one for the start
 * point and one for the end point. It only stores them and has no behavior of its own.
 */
package com.example.taxipro;

import org.maplibre.android.style.layers.Layer;

import org.maplibre.android.style.layers.PropertyValue;

public final class LayerBinding {
    public final Layer layer;
    public final PropertyValue<?> fromPoint;
    public final PropertyValue<?> toPoint;

    public LayerBinding(Layer layer, PropertyValue<?> fromPoint, PropertyValue<?> toPoint) {
        this.layer = layer;
        this.fromPoint = fromPoint;
        this.toPoint = toPoint;
    }
}
