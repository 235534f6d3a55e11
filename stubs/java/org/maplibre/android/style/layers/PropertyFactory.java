// Stand-in for MapLibre's PropertyFactory: builds the layout and paint values that layers take.
package org.maplibre.android.style.layers;

public final class PropertyFactory {
    private PropertyFactory() {
    }

    public static PropertyValue<String> visibility(String value) {
        return new LayoutPropertyValue<>("visibility", value);
    }

    public static PropertyValue<String> iconImage(String value) {
        return new LayoutPropertyValue<>("icon-image", value);
    }

    public static PropertyValue<Boolean> iconAllowOverlap(Boolean value) {
        return new LayoutPropertyValue<>("icon-allow-overlap", value);
    }

    public static PropertyValue<Boolean> iconIgnorePlacement(Boolean value) {
        return new LayoutPropertyValue<>("icon-ignore-placement", value);
    }

    public static PropertyValue<Float> circleRadius(Float value) {
        return new PaintPropertyValue<>("circle-radius", value);
    }

    public static PropertyValue<String> circleColor(String value) {
        return new PaintPropertyValue<>("circle-color", value);
    }

    public static PropertyValue<String> circleStrokeColor(String value) {
        return new PaintPropertyValue<>("circle-stroke-color", value);
    }

    public static PropertyValue<Float> circleStrokeWidth(Float value) {
        return new PaintPropertyValue<>("circle-stroke-width", value);
    }
}
