// Stand-in for MapLibre's FillExtrusionLayer: a fill-extrusion (3D building) layer; see Layer.
package org.maplibre.android.style.layers;

public class FillExtrusionLayer extends Layer {
    public FillExtrusionLayer(String layerId, String sourceId) {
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

    public FillExtrusionLayer withProperties(PropertyValue<?>... properties) {
        setProperties(properties);
        return this;
    }

    public PropertyValue<String> getFillExtrusionColor() {
        return getPropertyValue("fill-extrusion-color", "rgba(0, 0, 0, 1)");
    }
}
