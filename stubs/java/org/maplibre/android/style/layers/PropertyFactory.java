// Stand-in for MapLibre's PropertyFactory: builds the layout and paint values that layers take.
package org.maplibre.android.style.layers;

import org.maplibre.android.style.expressions.Expression;
import org.maplibre.android.utils.ColorUtils;

public final class PropertyFactory {
    private PropertyFactory() {
    }

    public static PropertyValue<String> visibility(String value) {
        return new LayoutPropertyValue<>("visibility", value);
    }

    public static PropertyValue<String> iconImage(String value) {
        return new LayoutPropertyValue<>("icon-image", value);
    }

    public static PropertyValue<Expression> iconImage(Expression value) {
        return new LayoutPropertyValue<>("icon-image", value);
    }

    public static PropertyValue<Float> iconSize(Float value) {
        return new LayoutPropertyValue<>("icon-size", value);
    }

    public static PropertyValue<Expression> iconSize(Expression value) {
        return new LayoutPropertyValue<>("icon-size", value);
    }

    public static PropertyValue<Boolean> iconAllowOverlap(Boolean value) {
        return new LayoutPropertyValue<>("icon-allow-overlap", value);
    }

    public static PropertyValue<Expression> iconAllowOverlap(Expression value) {
        return new LayoutPropertyValue<>("icon-allow-overlap", value);
    }

    public static PropertyValue<Boolean> iconIgnorePlacement(Boolean value) {
        return new LayoutPropertyValue<>("icon-ignore-placement", value);
    }

    public static PropertyValue<Expression> iconIgnorePlacement(Expression value) {
        return new LayoutPropertyValue<>("icon-ignore-placement", value);
    }

    public static PropertyValue<String> iconAnchor(String value) {
        return new LayoutPropertyValue<>("icon-anchor", value);
    }

    public static PropertyValue<Expression> iconAnchor(Expression value) {
        return new LayoutPropertyValue<>("icon-anchor", value);
    }

    public static PropertyValue<Float> iconRotate(Float value) {
        return new LayoutPropertyValue<>("icon-rotate", value);
    }

    public static PropertyValue<Expression> iconRotate(Expression value) {
        return new LayoutPropertyValue<>("icon-rotate", value);
    }

    public static PropertyValue<String> iconRotationAlignment(String value) {
        return new LayoutPropertyValue<>("icon-rotation-alignment", value);
    }

    public static PropertyValue<Float[]> iconOffset(Float[] value) {
        return new LayoutPropertyValue<>("icon-offset", value);
    }

    public static PropertyValue<Expression> iconOffset(Expression value) {
        return new LayoutPropertyValue<>("icon-offset", value);
    }

    public static PropertyValue<Float> iconOpacity(Float value) {
        return new PaintPropertyValue<>("icon-opacity", value);
    }

    public static PropertyValue<Expression> iconOpacity(Expression value) {
        return new PaintPropertyValue<>("icon-opacity", value);
    }

    public static PropertyValue<String> textField(String value) {
        return new LayoutPropertyValue<>("text-field", value);
    }

    public static PropertyValue<Expression> textField(Expression value) {
        return new LayoutPropertyValue<>("text-field", value);
    }

    public static PropertyValue<String[]> textFont(String[] value) {
        return new LayoutPropertyValue<>("text-font", value);
    }

    public static PropertyValue<Expression> textFont(Expression value) {
        return new LayoutPropertyValue<>("text-font", value);
    }

    public static PropertyValue<Float> textSize(Float value) {
        return new LayoutPropertyValue<>("text-size", value);
    }

    public static PropertyValue<Expression> textSize(Expression value) {
        return new LayoutPropertyValue<>("text-size", value);
    }

    public static PropertyValue<Float[]> textOffset(Float[] value) {
        return new LayoutPropertyValue<>("text-offset", value);
    }

    public static PropertyValue<Expression> textOffset(Expression value) {
        return new LayoutPropertyValue<>("text-offset", value);
    }

    public static PropertyValue<String> textAnchor(String value) {
        return new LayoutPropertyValue<>("text-anchor", value);
    }

    public static PropertyValue<Expression> textAnchor(Expression value) {
        return new LayoutPropertyValue<>("text-anchor", value);
    }

    public static PropertyValue<Boolean> textAllowOverlap(Boolean value) {
        return new LayoutPropertyValue<>("text-allow-overlap", value);
    }

    public static PropertyValue<Expression> textAllowOverlap(Expression value) {
        return new LayoutPropertyValue<>("text-allow-overlap", value);
    }

    public static PropertyValue<Boolean> textIgnorePlacement(Boolean value) {
        return new LayoutPropertyValue<>("text-ignore-placement", value);
    }

    public static PropertyValue<Expression> textIgnorePlacement(Expression value) {
        return new LayoutPropertyValue<>("text-ignore-placement", value);
    }

    public static PropertyValue<String> textColor(int value) {
        return new PaintPropertyValue<>("text-color", ColorUtils.colorToRgbaString(value));
    }

    public static PropertyValue<String> textColor(String value) {
        return new PaintPropertyValue<>("text-color", value);
    }

    public static PropertyValue<Expression> textColor(Expression value) {
        return new PaintPropertyValue<>("text-color", value);
    }

    public static PropertyValue<String> textHaloColor(int value) {
        return new PaintPropertyValue<>("text-halo-color", ColorUtils.colorToRgbaString(value));
    }

    public static PropertyValue<String> textHaloColor(String value) {
        return new PaintPropertyValue<>("text-halo-color", value);
    }

    public static PropertyValue<Expression> textHaloColor(Expression value) {
        return new PaintPropertyValue<>("text-halo-color", value);
    }

    public static PropertyValue<Float> textHaloWidth(Float value) {
        return new PaintPropertyValue<>("text-halo-width", value);
    }

    public static PropertyValue<Expression> textHaloWidth(Expression value) {
        return new PaintPropertyValue<>("text-halo-width", value);
    }

    public static PropertyValue<Float> textOpacity(Float value) {
        return new PaintPropertyValue<>("text-opacity", value);
    }

    public static PropertyValue<Expression> textOpacity(Expression value) {
        return new PaintPropertyValue<>("text-opacity", value);
    }

    public static PropertyValue<Float> circleRadius(Float value) {
        return new PaintPropertyValue<>("circle-radius", value);
    }

    public static PropertyValue<Expression> circleRadius(Expression value) {
        return new PaintPropertyValue<>("circle-radius", value);
    }

    public static PropertyValue<String> circleColor(int value) {
        return new PaintPropertyValue<>("circle-color", ColorUtils.colorToRgbaString(value));
    }

    public static PropertyValue<String> circleColor(String value) {
        return new PaintPropertyValue<>("circle-color", value);
    }

    public static PropertyValue<Expression> circleColor(Expression value) {
        return new PaintPropertyValue<>("circle-color", value);
    }

    public static PropertyValue<Float> circleOpacity(Float value) {
        return new PaintPropertyValue<>("circle-opacity", value);
    }

    public static PropertyValue<Expression> circleOpacity(Expression value) {
        return new PaintPropertyValue<>("circle-opacity", value);
    }

    public static PropertyValue<String> circleStrokeColor(int value) {
        return new PaintPropertyValue<>("circle-stroke-color", ColorUtils.colorToRgbaString(value));
    }

    public static PropertyValue<String> circleStrokeColor(String value) {
        return new PaintPropertyValue<>("circle-stroke-color", value);
    }

    public static PropertyValue<Expression> circleStrokeColor(Expression value) {
        return new PaintPropertyValue<>("circle-stroke-color", value);
    }

    public static PropertyValue<Float> circleStrokeWidth(Float value) {
        return new PaintPropertyValue<>("circle-stroke-width", value);
    }

    public static PropertyValue<Expression> circleStrokeWidth(Expression value) {
        return new PaintPropertyValue<>("circle-stroke-width", value);
    }

    public static PropertyValue<Float> circleStrokeOpacity(Float value) {
        return new PaintPropertyValue<>("circle-stroke-opacity", value);
    }

    public static PropertyValue<Expression> circleStrokeOpacity(Expression value) {
        return new PaintPropertyValue<>("circle-stroke-opacity", value);
    }

    public static PropertyValue<String> fillColor(int value) {
        return new PaintPropertyValue<>("fill-color", ColorUtils.colorToRgbaString(value));
    }

    public static PropertyValue<String> fillColor(String value) {
        return new PaintPropertyValue<>("fill-color", value);
    }

    public static PropertyValue<Expression> fillColor(Expression value) {
        return new PaintPropertyValue<>("fill-color", value);
    }

    public static PropertyValue<Float> fillOpacity(Float value) {
        return new PaintPropertyValue<>("fill-opacity", value);
    }

    public static PropertyValue<Expression> fillOpacity(Expression value) {
        return new PaintPropertyValue<>("fill-opacity", value);
    }

    public static PropertyValue<String> fillOutlineColor(int value) {
        return new PaintPropertyValue<>("fill-outline-color", ColorUtils.colorToRgbaString(value));
    }

    public static PropertyValue<String> fillOutlineColor(String value) {
        return new PaintPropertyValue<>("fill-outline-color", value);
    }

    public static PropertyValue<Expression> fillOutlineColor(Expression value) {
        return new PaintPropertyValue<>("fill-outline-color", value);
    }

    public static PropertyValue<String> fillExtrusionColor(int value) {
        return new PaintPropertyValue<>("fill-extrusion-color", ColorUtils.colorToRgbaString(value));
    }

    public static PropertyValue<String> fillExtrusionColor(String value) {
        return new PaintPropertyValue<>("fill-extrusion-color", value);
    }

    public static PropertyValue<Expression> fillExtrusionColor(Expression value) {
        return new PaintPropertyValue<>("fill-extrusion-color", value);
    }

    public static PropertyValue<String> lineColor(int value) {
        return new PaintPropertyValue<>("line-color", ColorUtils.colorToRgbaString(value));
    }

    public static PropertyValue<String> lineColor(String value) {
        return new PaintPropertyValue<>("line-color", value);
    }

    public static PropertyValue<Expression> lineColor(Expression value) {
        return new PaintPropertyValue<>("line-color", value);
    }

    public static PropertyValue<Float> lineWidth(Float value) {
        return new PaintPropertyValue<>("line-width", value);
    }

    public static PropertyValue<Expression> lineWidth(Expression value) {
        return new PaintPropertyValue<>("line-width", value);
    }

    public static PropertyValue<Float> lineOpacity(Float value) {
        return new PaintPropertyValue<>("line-opacity", value);
    }

    public static PropertyValue<Expression> lineOpacity(Expression value) {
        return new PaintPropertyValue<>("line-opacity", value);
    }

    public static PropertyValue<String> lineCap(String value) {
        return new LayoutPropertyValue<>("line-cap", value);
    }

    public static PropertyValue<Expression> lineCap(Expression value) {
        return new LayoutPropertyValue<>("line-cap", value);
    }

    public static PropertyValue<String> lineJoin(String value) {
        return new LayoutPropertyValue<>("line-join", value);
    }

    public static PropertyValue<Expression> lineJoin(Expression value) {
        return new LayoutPropertyValue<>("line-join", value);
    }

    public static PropertyValue<String> backgroundColor(int value) {
        return new PaintPropertyValue<>("background-color", ColorUtils.colorToRgbaString(value));
    }

    public static PropertyValue<String> backgroundColor(String value) {
        return new PaintPropertyValue<>("background-color", value);
    }

    public static PropertyValue<Expression> backgroundColor(Expression value) {
        return new PaintPropertyValue<>("background-color", value);
    }
}
