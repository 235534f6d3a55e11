package com.example.taxipro;

// Callback при готова карта: запазва я в активността и зарежда стила.
public final class PanicMapStyleCallback implements org.maplibre.android.maps.F_2 {
    public final PanicMapActivity activity;

    // Запазва Activity.
    public PanicMapStyleCallback(PanicMapActivity activity) {
        this.activity = activity;
    }

    // Извиква се, когато картата е готова; задава стила positron.
    @Override
    public final void j(org.maplibre.android.maps.v_2 map) {
        // The map is stored before the style loads, so the activity already holds it when
        // StyleLoadedHandler runs.
        this.activity.mapLibreMap = map;
        org.maplibre.android.maps.p_2 mapStyle = new org.maplibre.android.maps.p_2();
        // The style is fetched over the network.
        mapStyle.d = "https://tiles.openfreemap.org/styles/positron";

        map.j(mapStyle, new StyleLoadedHandler(this.activity, 1));
    }
}
