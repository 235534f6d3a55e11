// Stand-in for MapLibre's SymbolLayer: a symbol layer (icons and text); see Layer.
package org.maplibre.android.style.layers;

import org.maplibre.android.style.expressions.Expression;

public class SymbolLayer extends Layer {
    public SymbolLayer(String layerId, String sourceId) {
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

    public SymbolLayer withSourceLayer(String sourceLayer) {
        setSourceLayer(sourceLayer);
        return this;
    }

    public Expression getFilter() {
        return filter;
    }

    public void setFilter(Expression filter) {
        this.filter = filter;
    }

    public SymbolLayer withFilter(Expression filter) {
        setFilter(filter);
        return this;
    }

    public SymbolLayer withProperties(PropertyValue<?>... properties) {
        setProperties(properties);
        return this;
    }

    public PropertyValue<String> getIconImage() {
        return getPropertyValue("icon-image", "");
    }

    public PropertyValue<Float> getIconSize() {
        return getPropertyValue("icon-size", 1f);
    }

    public PropertyValue<Boolean> getIconAllowOverlap() {
        return getPropertyValue("icon-allow-overlap", false);
    }

    public PropertyValue<Boolean> getIconIgnorePlacement() {
        return getPropertyValue("icon-ignore-placement", false);
    }

    public PropertyValue<String> getTextField() {
        return getPropertyValue("text-field", "");
    }

    public PropertyValue<String> getTextColor() {
        return getPropertyValue("text-color", "rgba(0, 0, 0, 1)");
    }

    public PropertyValue<String> getTextHaloColor() {
        return getPropertyValue("text-halo-color", "rgba(0, 0, 0, 0)");
    }

    public PropertyValue<Float> getTextHaloWidth() {
        return getPropertyValue("text-halo-width", 0f);
    }

    public PropertyValue<Float> getTextSize() {
        return getPropertyValue("text-size", 16f);
    }

    public PropertyValue<String[]> getTextFont() {
        return getPropertyValue("text-font", new String[]{"Open Sans Regular", "Arial Unicode MS Regular"});
    }
}
