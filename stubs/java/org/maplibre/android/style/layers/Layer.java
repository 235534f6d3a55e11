// Stand-in for MapLibre's Layer: keeps its id, source, zoom range and the properties set on
// it; getters give back what was set, else the style specification's default.
package org.maplibre.android.style.layers;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class Layer {
    private final String id;
    String sourceId;
    String sourceLayer = "";
    private float minZoom = 0f;
    private float maxZoom = 24f;
    private final Map<String, PropertyValue<?>> properties = new LinkedHashMap<>();

    protected Layer(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setProperties(PropertyValue<?>... properties) {
        if (properties.length == 0) {
            return;
        }
        for (PropertyValue<?> property : properties) {
            this.properties.put(property.name, property);
        }
    }

    public PropertyValue<String> getVisibility() {
        return getPropertyValue("visibility", Property.VISIBLE);
    }

    public float getMinZoom() {
        return minZoom;
    }

    public float getMaxZoom() {
        return maxZoom;
    }

    public void setMinZoom(float zoom) {
        minZoom = zoom;
    }

    public void setMaxZoom(float zoom) {
        maxZoom = zoom;
    }

    /** The value set under this name, else the given default. */
    @SuppressWarnings("unchecked")
    protected <T> PropertyValue<T> getPropertyValue(String name, T defaultValue) {
        PropertyValue<?> property = properties.get(name);
        if (property != null) {
            return (PropertyValue<T>) property;
        }
        return new PropertyValue<>(name, defaultValue);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{id=" + id + ", source=" + sourceId + ", properties=" + properties + "}";
    }
}
