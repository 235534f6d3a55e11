// Stand-in for MapLibre's FillLayer: a fill (polygon) layer; see Layer.
package org.maplibre.android.style.layers;

public class FillLayer extends Layer {
    public FillLayer(String layerId, String sourceId) {
        super(layerId);
        this.sourceId = sourceId;
    }

    /**
     * This stub has no setSourceLayer, so this always gives the empty string; MapLibre lets it be
     * set.
     */
    public String getSourceLayer() {
        return sourceLayer;
    }

    public FillLayer withProperties(PropertyValue<?>... properties) {
        setProperties(properties);
        return this;
    }

    public PropertyValue<String> getFillColor() {
        return getPropertyValue("fill-color", "rgba(0, 0, 0, 1)");
    }
}
