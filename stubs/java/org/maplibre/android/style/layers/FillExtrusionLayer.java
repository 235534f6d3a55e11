// Stand-in for MapLibre's FillExtrusionLayer: a fill-extrusion (3D building) layer; see Layer.
package org.maplibre.android.style.layers;

import org.maplibre.android.style.expressions.Expression;

public class FillExtrusionLayer extends Layer {
    public FillExtrusionLayer(String layerId, String sourceId) {
        super(layerId);
        this.sourceId = sourceId;
    }

    public String getSourceId() {
        return sourceId;
    }

    public String getSourceLayer() {
        return sourceLayer;
    }

    public void setSourceLayer(String sourceLayer) {
        this.sourceLayer = sourceLayer;
    }

    public FillExtrusionLayer withSourceLayer(String sourceLayer) {
        setSourceLayer(sourceLayer);
        return this;
    }

    public Expression getFilter() {
        return filter;
    }

    public void setFilter(Expression filter) {
        this.filter = filter;
    }

    public FillExtrusionLayer withFilter(Expression filter) {
        setFilter(filter);
        return this;
    }

    public FillExtrusionLayer withProperties(PropertyValue<?>... properties) {
        setProperties(properties);
        return this;
    }

    public PropertyValue<String> getFillExtrusionColor() {
        return getPropertyValue("fill-extrusion-color", "rgba(0, 0, 0, 1)");
    }

    public PropertyValue<Float> getFillExtrusionHeight() {
        return getPropertyValue("fill-extrusion-height", 0f);
    }

    public PropertyValue<Float> getFillExtrusionOpacity() {
        return getPropertyValue("fill-extrusion-opacity", 1f);
    }
}
