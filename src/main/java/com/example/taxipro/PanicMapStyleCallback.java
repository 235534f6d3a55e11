package com.example.taxipro;

// Callback при готова карта: запазва я в активността и зарежда стила.
public final class PanicMapStyleCallback implements org.maplibre.android.maps.OnMapReadyCallback {
    public final PanicMapActivity activity;

    // Запазва Activity.
    public PanicMapStyleCallback(PanicMapActivity activity) {
        this.activity = activity;
    }

    // Извиква се, когато картата е готова; задава стила positron.
    @Override
    public final void onMapReady(org.maplibre.android.maps.MapLibreMap map) {
        // The map is stored before the style loads, so the activity already holds it when
        // StyleLoadedHandler runs.
        this.activity.mapLibreMap = map;
        org.maplibre.android.maps.Style.Builder mapStyle = new org.maplibre.android.maps.Style.Builder();
        // The style is fetched over the network.
        mapStyle.fromUri("https://tiles.openfreemap.org/styles/positron");

        map.setStyle(mapStyle, new StyleLoadedHandler(this.activity, 1));
    }
}
