// Stand-in for MapLibre's PropertyValue: a named layout or paint value, plain or an expression.
package org.maplibre.android.style.layers;

import com.google.gson.JsonArray;

import org.maplibre.android.log.Logger;
import org.maplibre.android.style.expressions.Expression;
import org.maplibre.android.utils.ColorUtils;

public class PropertyValue<T> {
    private static final String TAG = "Mbgl-PropertyValue";

    public final String name;
    public final T value;

    public PropertyValue(String name, T value) {
        this.name = name;
        this.value = value;
    }

    public boolean isNull() {
        return value == null;
    }

    public boolean isExpression() {
        return !isNull() && (value instanceof JsonArray || value instanceof Expression);
    }

    public Expression getExpression() {
        if (isExpression()) {
            return value instanceof JsonArray ? Expression.Converter.convert((JsonArray) value) : (Expression) value;
        }
        Logger.w(TAG, name + " not an expression, try PropertyValue#getValue()");
        return null;
    }

    public boolean isValue() {
        return !isNull() && !isExpression();
    }

    public T getValue() {
        if (isValue()) {
            return value;
        }
        Logger.w(TAG, name + " not a value, try PropertyValue#getExpression()");
        return null;
    }

    @Override
    public String toString() {
        return name + ": " + value;
    }
}
