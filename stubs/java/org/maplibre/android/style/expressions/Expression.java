// Stand-in for MapLibre's Expression: a style expression kept as its operator and arguments, which
// turns into the style's JSON array form (toArray / toString) and back (Converter).
package org.maplibre.android.style.expressions;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.maplibre.android.utils.ColorUtils;

/**
 * Only the literal, linear interpolate and step builders are imitated. MapLibre's Expression has
 * builders for every style operator, such as get, match and zoom.
 */
public class Expression {
    private final String operator;
    private final Expression[] arguments;

    Expression() {
        operator = null;
        arguments = null;
    }

    public Expression(String operator, Expression... arguments) {
        this.operator = operator;
        this.arguments = arguments;
    }

    public static Expression literal(Number number) { return new ExpressionLiteral(number); }

    public static Expression literal(String string) { return new ExpressionLiteral(string); }

    public static Expression literal(boolean bool) { return new ExpressionLiteral(bool); }

    public static Expression literal(Object object) {
        if (object.getClass().isArray()) {
            return literal(toObjectArray(object));
        } else if (object instanceof Expression) {
            throw new RuntimeException("Can't convert an expression to a literal");
        }
        return new ExpressionLiteral(object);
    }

    public static Expression literal(Object[] array) {
        return new Expression("literal", new ExpressionLiteral(array));
    }

    public static Interpolator linear() { return new Interpolator("linear"); }

    public static Stop stop(Object stop, Object value) { return new Stop(stop, value); }

    public static Expression interpolate(Interpolator interpolation, Expression number, Stop... stops) {
        return interpolate(interpolation, number, Stop.toExpressionArray(stops));
    }

    public static Expression interpolate(Interpolator interpolation, Expression number, Expression... stops) {
        return new Expression("interpolate", join(new Expression[]{interpolation, number}, stops));
    }

    public static Expression step(Expression input, Expression defaultOutput, Stop... stops) {
        return new Expression("step", join(new Expression[]{input, defaultOutput}, Stop.toExpressionArray(stops)));
    }

    /** The expression as the style JSON array: the operator, then each argument. */
    public Object[] toArray() {
        List<Object> array = new ArrayList<>();
        array.add(operator);
        if (arguments != null) {
            for (Expression argument : arguments) {
                if (argument instanceof ValueExpression) {
                    array.add(((ValueExpression) argument).toValue());
                } else {
                    array.add(argument.toArray());
                }
            }
        }
        return array.toArray();
    }

    @Override
    public String toString() {
        return new Gson().toJson(toArray());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Expression)) return false;
        return Arrays.deepEquals(toArray(), ((Expression) o).toArray());
    }

    @Override
    public int hashCode() {
        return Arrays.deepHashCode(toArray());
    }

    private static Expression[] join(Expression[] left, Expression[] right) {
        Expression[] output = new Expression[left.length + right.length];
        System.arraycopy(left, 0, output, 0, left.length);
        System.arraycopy(right, 0, output, left.length, right.length);
        return output;
    }

    private static Object[] toObjectArray(Object object) {
        int len = java.lang.reflect.Array.getLength(object);
        Object[] objects = new Object[len];
        for (int i = 0; i < len; i++) {
            objects[i] = java.lang.reflect.Array.get(object, i);
        }
        return objects;
    }

    interface ValueExpression {
        Object toValue();
    }

    public static class ExpressionLiteral extends Expression implements ValueExpression {
        protected Object literal;

        public ExpressionLiteral(Object object) {
            if (object instanceof String) {
                object = unwrapStringLiteral((String) object);
            } else if (object instanceof Number) {
                object = ((Number) object).floatValue();
            }
            this.literal = object;
        }

        public Object toValue() {
            if (literal instanceof Object[]) {
                Object[] values = (Object[]) literal;
                Object[] out = new Object[values.length];
                for (int i = 0; i < values.length; i++) {
                    out[i] = values[i] instanceof Expression ? ((Expression) values[i]).toArray() : values[i];
                }
                return out;
            }
            return literal;
        }

        @Override
        public Object[] toArray() {
            return new Object[]{"literal", toValue()};
        }

        @Override
        public String toString() {
            return literal instanceof String ? "\"" + literal + "\"" : String.valueOf(toValue());
        }

        private static String unwrapStringLiteral(String value) {
            if (value.length() > 1 && value.charAt(0) == '"' && value.charAt(value.length() - 1) == '"') {
                return value.substring(1, value.length() - 1);
            }
            return value;
        }
    }

    public static class Interpolator extends Expression {
        Interpolator(String operator, Expression... arguments) {
            super(operator, arguments);
        }
    }

    public static class Stop {
        private final Object value;
        private final Object output;

        public Stop(Object value, Object output) {
            this.value = value;
            this.output = output;
        }

        static Expression[] toExpressionArray(Stop... stops) {
            Expression[] expressions = new Expression[stops.length * 2];
            for (int i = 0; i < stops.length; i++) {
                Object in = stops[i].value;
                Object out = stops[i].output;
                expressions[i * 2] = in instanceof Expression ? (Expression) in : literal(in);
                expressions[i * 2 + 1] = out instanceof Expression ? (Expression) out : literal(out);
            }
            return expressions;
        }
    }

    /** Reads the style JSON array form back into an Expression. */
    public static final class Converter {
        private Converter() {
        }

        public static Expression convert(JsonArray jsonArray) {
            if (jsonArray.size() == 0) {
                throw new IllegalArgumentException("JsonArray must contain at least 1 element");
            }
            String operator = jsonArray.get(0).getAsString();
            List<Expression> arguments = new ArrayList<>();
            for (int i = 1; i < jsonArray.size(); i++) {
                JsonElement element = jsonArray.get(i);
                if (operator.equals("literal") && element.isJsonArray()) {
                    JsonArray nested = element.getAsJsonArray();
                    Object[] array = new Object[nested.size()];
                    for (int j = 0; j < nested.size(); j++) {
                        array[j] = nested.get(j).isJsonPrimitive() ? convertToValue(nested.get(j).getAsJsonPrimitive()) : nested.get(j).toString();
                    }
                    arguments.add(new ExpressionLiteral(array));
                } else {
                    arguments.add(convert(element));
                }
            }
            return new Expression(operator, arguments.toArray(new Expression[0]));
        }

        public static Expression convert(JsonElement jsonElement) {
            if (jsonElement.isJsonArray()) {
                return convert(jsonElement.getAsJsonArray());
            } else if (jsonElement.isJsonPrimitive()) {
                return new ExpressionLiteral(convertToValue(jsonElement.getAsJsonPrimitive()));
            } else if (jsonElement.isJsonNull()) {
                return new ExpressionLiteral("");
            } else {
                return new ExpressionLiteral(jsonElement.toString());
            }
        }

        public static Expression convert(String rawJson) {
            return convert(JsonParser.parseString(rawJson));
        }

        private static Object convertToValue(JsonPrimitive primitive) {
            if (primitive.isBoolean()) return primitive.getAsBoolean();
            if (primitive.isNumber()) return primitive.getAsFloat();
            return primitive.getAsString();
        }
    }
}
