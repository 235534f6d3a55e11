// Stand-in for MapLibre's BackgroundLayer: the background layer; see Layer.
package org.maplibre.android.style.layers;

public class BackgroundLayer extends Layer {
    public BackgroundLayer(String layerId) {
        super(layerId);
    }

    public BackgroundLayer withProperties(PropertyValue<?>... properties) {
        setProperties(properties);
        return this;
    }

    public PropertyValue<String> getBackgroundColor() {
        return getPropertyValue("background-color", "rgba(0, 0, 0, 1)");
    }
}
