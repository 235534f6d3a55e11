// Stand-in for MapLibre's SymbolLayer: a symbol layer (icons and text); see Layer.
package org.maplibre.android.style.layers;

public class SymbolLayer extends Layer {
    public SymbolLayer(String layerId, String sourceId) {
        super(layerId);
        this.sourceId = sourceId;
    }

    public String getSourceId() {
        return sourceId;
    }

    public SymbolLayer withProperties(PropertyValue<?>... properties) {
        setProperties(properties);
        return this;
    }

    public PropertyValue<String> getTextColor() {
        return getPropertyValue("text-color", "rgba(0, 0, 0, 1)");
    }

    public PropertyValue<String> getTextHaloColor() {
        return getPropertyValue("text-halo-color", "rgba(0, 0, 0, 0)");
    }

    public PropertyValue<Float> getTextSize() {
        return getPropertyValue("text-size", 16f);
    }

    public PropertyValue<String[]> getTextFont() {
        return getPropertyValue("text-font", new String[]{"Open Sans Regular", "Arial Unicode MS Regular"});
    }
}
