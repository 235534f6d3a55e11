// Stand-in for MapLibre's LayoutPropertyValue: a layout property (visibility, icon-image ...).
package org.maplibre.android.style.layers;

public class LayoutPropertyValue<T> extends PropertyValue<T> {
    public LayoutPropertyValue(String name, T value) {
        super(name, value);
    }
}
