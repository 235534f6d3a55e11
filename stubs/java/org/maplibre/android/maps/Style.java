// Stand-in for MapLibre's Style: keeps the style's sources, layers (in drawing order) and images in
// maps. No style document is fetched and no tiles exist, so a style from a URI starts with only the
// background layer every style has ("background", the light #f2f3f0 of OpenFreeMap's styles), which
// the MapView paints.
package org.maplibre.android.maps;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.maplibre.android.style.layers.CannotAddLayerException;
import org.maplibre.android.style.layers.Layer;
import org.maplibre.android.style.sources.CannotAddSourceException;
import org.maplibre.android.style.sources.Source;

public class Style {
    private final Builder builder;
    private final LinkedHashMap<String, Source> sources = new LinkedHashMap<>();
    private final ArrayList<Layer> layers = new ArrayList<>();
    private final HashMap<String, Bitmap> images = new HashMap<>();
    private boolean fullyLoaded;

    public interface OnStyleLoaded {
        void onStyleLoaded(Style style);
    }

    Style(Builder builder) {
        this.builder = builder;
        if (builder.styleUri != null) {
            layers.add(new org.maplibre.android.style.layers.BackgroundLayer("background")
                    .withProperties(new org.maplibre.android.style.layers.PaintPropertyValue<>("background-color", "#f2f3f0")));
        }
    }

    public String getUri() {
        return builder.styleUri == null ? "" : builder.styleUri;
    }

    /**
     * MapLibre throws IllegalStateException when its style is not fully loaded, for instance after
     * clear(). This call and the other source, layer and image calls here never check
     * isFullyLoaded.
     */
    public synchronized void addSource(Source source) {
        if (sources.containsKey(source.getId())) {
            throw new CannotAddSourceException("Source " + source.getId() + " already exists");
        }
        sources.put(source.getId(), source);
    }

    public synchronized Source getSource(String id) {
        return sources.get(id);
    }

    @SuppressWarnings("unchecked")
    public synchronized boolean removeSource(String sourceId) {
        return sources.remove(sourceId) != null;
    }

    public synchronized void addLayer(Layer layer) {
        checkNewLayer(layer);
        layers.add(layer);
    }

    public synchronized void addLayerBelow(Layer layer, String below) {
        checkNewLayer(layer);
        layers.add(indexOf(below), layer);
    }

    public synchronized Layer getLayer(String id) {
        for (Layer layer : layers) {
            if (layer.getId().equals(id)) return layer;
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    /** The layers from the bottom one to the top one. */
    public synchronized List<Layer> getLayers() {
        return new ArrayList<>(layers);
    }

    public synchronized boolean removeLayer(String layerId) {
        Layer layer = getLayer(layerId);
        return layer != null && layers.remove(layer);
    }

    public void addImage(String name, Bitmap image) {
        addImage(name, image, false);
    }

    public synchronized void addImage(String name, Bitmap bitmap, boolean sdf) {
        // The sdf flag is ignored here. MapLibre stores such an image as a signed distance field
        // so that icon-color can tint it.
        images.put(name, bitmap);
    }

    public void addImage(String name, Drawable drawable) {
        int width = Math.max(1, drawable.getIntrinsicWidth());
        int height = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        addImage(name, bitmap);
    }

    public boolean isFullyLoaded() {
        return fullyLoaded;
    }

    void onDidFinishLoadingStyle() {
        fullyLoaded = true;
    }

    void clear() {
        fullyLoaded = false;
    }

    private void checkNewLayer(Layer layer) {
        if (getLayer(layer.getId()) != null) {
            throw new CannotAddLayerException("Layer " + layer.getId() + " already exists");
        }
    }

    private int indexOf(String layerId) {
        for (int i = 0; i < layers.size(); i++) {
            if (layers.get(i).getId().equals(layerId)) return i;
        }
        throw new CannotAddLayerException("Could not find layer " + layerId);
    }

    public static class Builder {
        private String styleUri;

        public Builder fromUri(String uri) {
            styleUri = uri;
            return this;
        }

        public String getUri() {
            return styleUri;
        }

        Style build() {
            return new Style(this);
        }
    }
}
