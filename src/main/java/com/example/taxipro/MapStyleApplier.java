/*
 * Builds a list of per-layer property changes for a MapLibre style and switches them on or off as
 * a group. Mode 1 collects only the three road-name symbol layers as LayerProperties, which
 * applyZoom uses to swap text size and font at low zoom. Any other mode walks every layer and
 * records a LayerBinding that pairs a layer's current colour or visibility with a fixed dark
 * replacement, and setActive switches between them. Both paths share `entries` and the `applied`
 * flag, so an instance built with mode 1 must only get applyZoom calls and any other instance only
 * setActive calls, or the cast of each entry fails.
 */
package com.example.taxipro;

import com.google.gson.JsonArray;


import java.util.ArrayList;
import java.util.List;

import org.maplibre.android.log.Logger;
import org.maplibre.android.maps.Style;
import org.maplibre.android.style.expressions.Expression;
import org.maplibre.android.style.layers.BackgroundLayer;
import org.maplibre.android.style.layers.FillExtrusionLayer;
import org.maplibre.android.style.layers.FillLayer;
import org.maplibre.android.style.layers.Layer;
import org.maplibre.android.style.layers.LayoutPropertyValue;
import org.maplibre.android.style.layers.PaintPropertyValue;
import org.maplibre.android.style.layers.PropertyFactory;
import org.maplibre.android.style.layers.PropertyValue;
import org.maplibre.android.style.layers.LineLayer;
import org.maplibre.android.style.layers.SymbolLayer;

public final class MapStyleApplier {
    /**
     * Raw list whose element type depends on the constructor mode: LayerProperties for mode 1,
     * LayerBinding otherwise.
     */
    public final ArrayList entries;
    /**
     * True while the replacement properties are set; setActive and applyZoom both return early
     * when the requested state already matches.
     */
    public boolean applied;

    public MapStyleApplier(Style style, int mode) {
        entries = new ArrayList<>();
        if (mode == 1) {
            // mode 1 only collects the road name labels
            for (Layer layer : style.getLayers()) {
                if (layer instanceof SymbolLayer) {
                    String id = layer.getId();
                    if ("highway-name-path".equals(id) || "highway-name-minor".equals(id)
                            || "highway-name-major".equals(id)) {
                        // Each wrapper keeps the layer's own properties so applyZoom can put them
                        // back when leaving compact mode.
                        entries.add(new LayerProperties((SymbolLayer) layer));
                    }
                }
            }
            return;
        }
        // A symbol layer yields two entries (text and halo colour), and the two named layers below
        // get an extra visibility entry besides any colour entry.
        for (Layer layer : style.getLayers()) {
            String id = layer.getId();
            if (layer instanceof BackgroundLayer) {
                addEntry(layer, ((BackgroundLayer) layer).getBackgroundColor(),
                        new PaintPropertyValue<>("background-color", "#141a22"));
            } else if (layer instanceof FillLayer) {
                PropertyValue<?> source = ((FillLayer) layer).getFillColor();
                // The first matching substring wins, so an id containing both "water" and "park"
                // gets the water colour; an id matching none, such as "landuse", keeps the
                // default.
                String color = "#202833";
                if (id.contains("water")) {
                    color = "#102d45";
                } else if (id.contains("park") || id.contains("wood") || id.contains("grass")
                        || id.contains("wetland")) {
                    color = "#1b302b";
                } else if (id.contains("building")) {
                    color = "#303a48";
                } else if (id.contains("sand")) {
                    color = "#373326";
                } else if (id.contains("ice")) {
                    color = "#354753";
                }
                addEntry(layer, source, new PaintPropertyValue<>("fill-color", color));
            } else if (layer instanceof FillExtrusionLayer) {
                addEntry(layer, ((FillExtrusionLayer) layer).getFillExtrusionColor(),
                        new PaintPropertyValue<>("fill-extrusion-color", "#303a48"));
            } else if (layer instanceof LineLayer) {
                PropertyValue<?> source = ((LineLayer) layer).getLineColor();
                // Order matters: "road_motorway_casing" contains "casing" before "motorway" is
                // tested, so it gets "#151c25" rather than the motorway colour.
                String color = "#465564";
                if (id.contains("water")) {
                    color = "#173b55";
                } else if (id.contains("park")) {
                    color = "#29463a";
                } else if (id.contains("casing")) {
                    color = "#151c25";
                } else if (id.contains("motorway")) {
                    color = "#ad8850";
                } else if (id.contains("trunk") || id.contains("primary")) {
                    color = "#9a845c";
                } else if (id.contains("secondary") || id.contains("tertiary")) {
                    color = "#687482";
                }
                addEntry(layer, source, new PaintPropertyValue<>("line-color", color));
            } else if (layer instanceof SymbolLayer) {
                SymbolLayer symbolLayer = (SymbolLayer) layer;
                addEntry(layer, symbolLayer.getTextColor(), new PaintPropertyValue<>("text-color", "#dce3eb"));
                addEntry(layer, symbolLayer.getTextHaloColor(), new PaintPropertyValue<>("text-halo-color", "#141a22"));
            }
            // these layers are hidden while the style is active
            if (id.equals("natural_earth") || id.equals("road_area_pattern")) {
                addEntry(layer, layer.getVisibility(),
                        PropertyFactory.visibility("none"));
            }
        }
    }

    /**
     * Tracks the layer only if its current property holds a plain value or a parsable expression.
     */
    public void addEntry(Layer layer, PropertyValue<?> primary, PropertyValue<?> secondary) {
        // A plain non-null value is tracked directly; a JsonArray is converted to an Expression
        // and tracked only if that yields non-null; a null value logs both warnings and returns
        // without adding an entry.
        Object value = primary.value;
        String name = primary.name;
        boolean isExpression = value instanceof JsonArray || value instanceof Expression;
        if (value == null || isExpression) {
            Logger.w("Mbgl-PropertyValue", name.concat(" not a value, try PropertyValue#getExpression()"));
            Expression expression = null;
            if (!isExpression) {
                Logger.w("Mbgl-PropertyValue", name.concat(" not an expression, try PropertyValue#getValue()"));
            } else {
                expression = value instanceof JsonArray ? Expression.Converter.convert((JsonArray) value)
                        : (Expression) value;
            }
            if (expression == null) {
                return;
            }
        }
        entries.add(new LayerBinding(layer, primary, secondary));
    }

    /**
     * Applies one of each binding's two stored values to every tracked layer, then records the new
     * state so a repeated call does nothing.
     */
    public void setActive(boolean active) {
        if (applied == active) return;
        for (Object item : entries) {
            LayerBinding entry = (LayerBinding) item;
            entry.layer.setProperties(
                    active ? entry.toPoint : entry.fromPoint);
        }
        applied = active;
    }

    public void applyZoom(float zoom) {
        // Compact only for a finite zoom from 0 to 11.111112; NaN, infinity or a negative zoom
        // count as not compact. Zoom 10 sets the compact properties, and a later call at zoom 12
        // restores each layer's saved ones.
        boolean compact = Float.isFinite(zoom)
                && zoom >= 0f && zoom <= 11.111112f;
        if (applied == compact) return;
        for (Object item : entries) {
            LayerProperties entry = (LayerProperties) item;
            if (compact) {
                // The linear interpolation gives 14.4 at zoom 13, 15.6 at zoom 14 and 15.0 at
                // 13.5, clamping to 14.4 below 13.
                entry.layer.setProperties(
                        new LayoutPropertyValue<>("text-size", Expression.interpolate(
                                Expression.linear(),
                                new Expression("zoom"), Expression.stop(13, 14.4f),
                                Expression.stop(14, 15.6f))),
                        new LayoutPropertyValue<>("text-font",
                                new String[]{"Noto Sans Bold"}));
            } else {
                entry.layer.setProperties(
                        entry.primaryProperties, entry.secondaryProperties);
            }
        }
        applied = compact;
    }
}
