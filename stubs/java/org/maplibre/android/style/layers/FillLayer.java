// Stand-in for MapLibre's FillLayer: a fill (polygon) layer; see Layer.
package org.maplibre.android.style.layers;

import org.maplibre.android.style.expressions.Expression;

public class FillLayer extends Layer {
    public FillLayer(String layerId, String sourceId) {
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

    public FillLayer withSourceLayer(String sourceLayer) {
        setSourceLayer(sourceLayer);
        return this;
    }

    public Expression getFilter() {
        return filter;
    }

    public void setFilter(Expression filter) {
        this.filter = filter;
    }

    public FillLayer withFilter(Expression filter) {
        setFilter(filter);
        return this;
    }

    public FillLayer withProperties(PropertyValue<?>... properties) {
        setProperties(properties);
        return this;
    }

    public PropertyValue<String> getFillColor() {
        return getPropertyValue("fill-color", "rgba(0, 0, 0, 1)");
    }

    public PropertyValue<Float> getFillOpacity() {
        return getPropertyValue("fill-opacity", 1f);
    }

    public PropertyValue<String> getFillOutlineColor() {
        return getPropertyValue("fill-outline-color", "rgba(0, 0, 0, 1)");
    }
}
