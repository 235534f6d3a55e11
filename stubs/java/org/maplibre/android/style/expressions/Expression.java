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

    public static Expression color(int color) {
        float[] rgba = ColorUtils.colorToRgbaArray(color);
        return rgba(rgba[0], rgba[1], rgba[2], rgba[3]);
    }

    public static Expression rgba(Number red, Number green, Number blue, Number alpha) {
        return new Expression("rgba", literal(red), literal(green), literal(blue), literal(alpha));
    }

    public static Expression eq(Expression compareOne, Expression compareTwo) { return new Expression("==", compareOne, compareTwo); }

    public static Expression eq(Expression compareOne, String compareTwo) { return eq(compareOne, literal(compareTwo)); }

    public static Expression eq(Expression compareOne, Number compareTwo) { return eq(compareOne, literal(compareTwo)); }

    public static Expression eq(Expression compareOne, boolean compareTwo) { return eq(compareOne, literal(compareTwo)); }

    public static Expression neq(Expression compareOne, Expression compareTwo) { return new Expression("!=", compareOne, compareTwo); }

    public static Expression all(Expression... input) { return new Expression("all", input); }

    public static Expression any(Expression... input) { return new Expression("any", input); }

    public static Expression not(Expression input) { return new Expression("!", input); }

    public static Expression get(String key) { return new Expression("get", literal(key)); }

    public static Expression get(Expression key) { return new Expression("get", key); }

    public static Expression has(String key) { return new Expression("has", literal(key)); }

    public static Expression zoom() { return new Expression("zoom"); }

    public static Interpolator linear() { return new Interpolator("linear"); }

    public static Interpolator exponential(Number base) { return new Interpolator("exponential", literal(base)); }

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

    public static Expression step(Number input, Expression defaultOutput, Stop... stops) {
        return step(literal(input), defaultOutput, stops);
    }

    public static Expression step(Expression input, Number defaultOutput, Stop... stops) {
        return step(input, literal(defaultOutput), stops);
    }

    public static Expression match(Expression input, Expression defaultOutput, Stop... stops) {
        Expression[] flat = Stop.toExpressionArray(stops);
        Expression[] args = new Expression[flat.length + 2];
        args[0] = input;
        System.arraycopy(flat, 0, args, 1, flat.length);
        args[args.length - 1] = defaultOutput;
        return new Expression("match", args);
    }

    public static Expression toNumber(Expression input) { return new Expression("to-number", input); }

    public static Expression toString(Expression input) { return new Expression("to-string", input); }

    public String getOperator() { return operator; }

    public Expression[] getArguments() { return arguments; }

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
