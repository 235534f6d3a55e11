// Stand-in for MapLibre's CircleLayer: a circle layer; see Layer.
package org.maplibre.android.style.layers;

import org.maplibre.android.style.expressions.Expression;

public class CircleLayer extends Layer {
    public CircleLayer(String layerId, String sourceId) {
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

    public CircleLayer withSourceLayer(String sourceLayer) {
        setSourceLayer(sourceLayer);
        return this;
    }

    public Expression getFilter() {
        return filter;
    }

    public void setFilter(Expression filter) {
        this.filter = filter;
    }

    public CircleLayer withFilter(Expression filter) {
        setFilter(filter);
        return this;
    }

    public CircleLayer withProperties(PropertyValue<?>... properties) {
        setProperties(properties);
        return this;
    }

    public PropertyValue<Float> getCircleRadius() {
        return getPropertyValue("circle-radius", 5f);
    }

    public PropertyValue<String> getCircleColor() {
        return getPropertyValue("circle-color", "rgba(0, 0, 0, 1)");
    }

    public PropertyValue<Float> getCircleOpacity() {
        return getPropertyValue("circle-opacity", 1f);
    }

    public PropertyValue<String> getCircleStrokeColor() {
        return getPropertyValue("circle-stroke-color", "rgba(0, 0, 0, 1)");
    }

    public PropertyValue<Float> getCircleStrokeWidth() {
        return getPropertyValue("circle-stroke-width", 0f);
    }
}
