package com.example.taxipro;

import org.maplibre.android.style.layers.SymbolLayer;

/**
 * Holds a SymbolLayer together with two values read from it once, at construction.
 */
public final class LayerProperties {

    public final SymbolLayer layer;
    public final v4.c_2 primaryProperties;
    public final v4.c_2 secondaryProperties;

    public LayerProperties(SymbolLayer symbolLayer) {
        this.layer = symbolLayer;
        this.primaryProperties = symbolLayer.h();
        this.secondaryProperties = symbolLayer.f();
    }
}
