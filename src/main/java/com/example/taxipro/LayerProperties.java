/*
 * Captures a symbol layer together with the text-size and text-font property values it had when
 * this object was built. The values are read once in the constructor, so later changes to the
 * layer are not reflected here.
 */
package com.example.taxipro;

import org.maplibre.android.style.layers.PropertyValue;
import org.maplibre.android.style.layers.SymbolLayer;

public final class LayerProperties {

    public final SymbolLayer layer;
    public final PropertyValue<Float> primaryProperties;
    public final PropertyValue<String[]> secondaryProperties;

    public LayerProperties(SymbolLayer symbolLayer) {
        this.layer = symbolLayer;
        this.primaryProperties = symbolLayer.getTextSize();
        this.secondaryProperties = symbolLayer.getTextFont();
    }
}
