// Stand-in for MapLibre's GeoJsonSource: keeps the features it is given (a FeatureCollection, a
// single Feature or Geometry, or GeoJSON text) and hands them back to queries.
package org.maplibre.android.style.sources;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.maplibre.android.style.expressions.Expression;
import org.maplibre.geojson.Feature;
import org.maplibre.geojson.FeatureCollection;
import org.maplibre.geojson.Geometry;
import org.maplibre.geojson.GeometryCollection;
import org.maplibre.geojson.LineString;
import org.maplibre.geojson.MultiLineString;
import org.maplibre.geojson.MultiPoint;
import org.maplibre.geojson.MultiPolygon;
import org.maplibre.geojson.Point;
import org.maplibre.geojson.Polygon;

public class GeoJsonSource extends Source {
    private volatile FeatureCollection features = FeatureCollection.fromFeatures(new ArrayList<Feature>());

    public GeoJsonSource(String id) {
        super(id);
    }

    public GeoJsonSource(String id, String geoJson) {
        super(id);
        setGeoJson(geoJson);
    }

    public GeoJsonSource(String id, FeatureCollection features) {
        super(id);
        setGeoJson(features);
    }

    public GeoJsonSource(String id, Feature feature) {
        super(id);
        setGeoJson(feature);
    }

    public GeoJsonSource(String id, Geometry geometry) {
        super(id);
        setGeoJson(geometry);
    }

    public void setGeoJson(Feature feature) {
        features = FeatureCollection.fromFeature(feature);
    }

    public void setGeoJson(Geometry geometry) {
        setGeoJson(Feature.fromGeometry(geometry));
    }

    public void setGeoJson(FeatureCollection featureCollection) {
        List<Feature> list = featureCollection == null ? null : featureCollection.features();
        features = FeatureCollection.fromFeatures(list == null ? new ArrayList<Feature>() : new ArrayList<>(list));
    }

    /** GeoJSON text: a FeatureCollection, a Feature or a bare geometry. */
    public void setGeoJson(String json) {
        JsonObject object = JsonParser.parseString(json).getAsJsonObject();
        String type = object.has("type") ? object.get("type").getAsString() : "";
        switch (type) {
            case "FeatureCollection": setGeoJson(FeatureCollection.fromJson(json)); break;
            case "Feature": setGeoJson(Feature.fromJson(json)); break;
            case "Point": setGeoJson(Point.fromJson(json)); break;
            case "MultiPoint": setGeoJson(MultiPoint.fromJson(json)); break;
            case "LineString": setGeoJson(LineString.fromJson(json)); break;
            case "MultiLineString": setGeoJson(MultiLineString.fromJson(json)); break;
            case "Polygon": setGeoJson(Polygon.fromJson(json)); break;
            case "MultiPolygon": setGeoJson(MultiPolygon.fromJson(json)); break;
            case "GeometryCollection": setGeoJson(GeometryCollection.fromJson(json)); break;
            default: throw new IllegalArgumentException("Not GeoJSON: " + type);
        }
    }

    /**
     * The features held. Filters of the form ["==", ["get", key], value] and ["has", key] are
     * applied; a null filter gives every feature.
     */
    public List<Feature> querySourceFeatures(Expression filter) {
        // Queries read the features kept in memory from the last setGeoJson call, not tiles that
        // the renderer has loaded as in MapLibre, so a query finds features even before any map
        // has drawn them.
        List<Feature> list = features.features();
        if (list == null) return Collections.emptyList();
        List<Feature> out = new ArrayList<>();
        for (Feature feature : list) {
            if (matches(feature, filter)) out.add(feature);
        }
        return out;
    }

    private static boolean matches(Feature feature, Expression filter) {
        if (filter == null) return true;
        Object[] array = filter.toArray();
        if (array.length == 3 && "==".equals(array[0]) && array[1] instanceof Object[]) {
            Object[] get = (Object[]) array[1];
            if (get.length == 2 && "get".equals(get[0])) {
                String key = String.valueOf(get[1] instanceof Object[] ? ((Object[]) get[1])[1] : get[1]);
                if (!feature.hasProperty(key)) return false;
                Object wanted = array[2] instanceof Object[] ? ((Object[]) array[2])[1] : array[2];
                com.google.gson.JsonElement value = feature.getProperty(key);
                if (wanted instanceof Number) {
                    return value.isJsonPrimitive() && value.getAsJsonPrimitive().isNumber()
                            && value.getAsDouble() == ((Number) wanted).doubleValue();
                }
                return value.isJsonPrimitive() && value.getAsString().equals(String.valueOf(wanted));
            }
        }
        if (array.length == 2 && "has".equals(array[0])) {
            return feature.hasProperty(String.valueOf(array[1] instanceof Object[] ? ((Object[]) array[1])[1] : array[1]));
        }
        // Any filter other than the two shapes above, such as "all", "!=" or "<", lets every
        // feature through in this stub, whereas MapLibre evaluates the whole filter expression.
        return true;
    }
}
