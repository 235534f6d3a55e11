// Stand-in for MapLibre's Style: keeps the style's sources, layers (in drawing order) and images in
// maps. No style document is fetched and no tiles exist, so a style starts with no layers of its own.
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
    }

    public String getUri() {
        return builder.styleUri == null ? "" : builder.styleUri;
    }

    public String getJson() {
        return builder.styleJson == null ? "" : builder.styleJson;
    }

    public synchronized List<Source> getSources() {
        return new ArrayList<>(sources.values());
    }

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
    public synchronized <T extends Source> T getSourceAs(String sourceId) {
        return (T) sources.get(sourceId);
    }

    public synchronized boolean removeSource(String sourceId) {
        return sources.remove(sourceId) != null;
    }

    public boolean removeSource(Source source) {
        return removeSource(source.getId());
    }

    public synchronized void addLayer(Layer layer) {
        checkNewLayer(layer);
        layers.add(layer);
    }

    public synchronized void addLayerBelow(Layer layer, String below) {
        checkNewLayer(layer);
        layers.add(indexOf(below), layer);
    }

    public synchronized void addLayerAbove(Layer layer, String above) {
        checkNewLayer(layer);
        layers.add(indexOf(above) + 1, layer);
    }

    public synchronized void addLayerAt(Layer layer, int index) {
        checkNewLayer(layer);
        if (index < 0 || index > layers.size()) {
            throw new CannotAddLayerException("Index " + index + " is out of range");
        }
        layers.add(index, layer);
    }

    public synchronized Layer getLayer(String id) {
        for (Layer layer : layers) {
            if (layer.getId().equals(id)) return layer;
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    public <T extends Layer> T getLayerAs(String layerId) {
        return (T) getLayer(layerId);
    }

    /** The layers from the bottom one to the top one. */
    public synchronized List<Layer> getLayers() {
        return new ArrayList<>(layers);
    }

    public synchronized boolean removeLayer(String layerId) {
        Layer layer = getLayer(layerId);
        return layer != null && layers.remove(layer);
    }

    public boolean removeLayer(Layer layer) {
        return removeLayer(layer.getId());
    }

    public synchronized boolean removeLayerAt(int index) {
        if (index < 0 || index >= layers.size()) return false;
        layers.remove(index);
        return true;
    }

    public void addImage(String name, Bitmap image) {
        addImage(name, image, false);
    }

    public synchronized void addImage(String name, Bitmap bitmap, boolean sdf) {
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

    public synchronized void addImages(HashMap<String, Bitmap> images) {
        this.images.putAll(images);
    }

    public synchronized Bitmap getImage(String id) {
        return images.get(id);
    }

    public synchronized void removeImage(String name) {
        images.remove(name);
    }

    public boolean isFullyLoaded() {
        return fullyLoaded;
    }

    void onDidFinishLoadingStyle() {
        fullyLoaded = true;
        for (Source source : builder.sources) addSource(source);
        for (Layer layer : builder.layers) addLayer(layer);
        images.putAll(builder.images);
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
        private String styleJson;
        private final List<Source> sources = new ArrayList<>();
        private final List<Layer> layers = new ArrayList<>();
        private final HashMap<String, Bitmap> images = new HashMap<>();

        public Builder fromUri(String uri) {
            styleUri = uri;
            return this;
        }

        public Builder fromJson(String styleJson) {
            this.styleJson = styleJson;
            return this;
        }

        public Builder withSource(Source source) {
            sources.add(source);
            return this;
        }

        public Builder withLayer(Layer layer) {
            layers.add(layer);
            return this;
        }

        public Builder withImage(String id, Bitmap image) {
            images.put(id, image);
            return this;
        }

        public String getUri() {
            return styleUri;
        }

        public String getJson() {
            return styleJson;
        }

        Style build() {
            return new Style(this);
        }
    }
}
