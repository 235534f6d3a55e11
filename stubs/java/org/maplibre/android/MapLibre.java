// Stand-in for MapLibre's MapLibre entry point (the native SDK can't run here): keeps the context,
// API key and tile server that the app sets up, nothing else.
package org.maplibre.android;

import android.content.Context;

public final class MapLibre {
    private static MapLibre instance;
    private final Context context;
    private String apiKey;
    private WellKnownTileServer tileServer;

    private MapLibre(Context context, String apiKey, WellKnownTileServer tileServer) {
        this.context = context;
        this.apiKey = apiKey;
        this.tileServer = tileServer;
    }

    public static synchronized MapLibre getInstance(Context context) {
        return getInstance(context, null, WellKnownTileServer.MapLibre);
    }

    public static synchronized MapLibre getInstance(Context context, String apiKey, WellKnownTileServer tileServer) {
        if (instance == null) {
            instance = new MapLibre(context.getApplicationContext() != null ? context.getApplicationContext() : context,
                    apiKey, tileServer);
        } else {
            instance.apiKey = apiKey;
            instance.tileServer = tileServer;
        }
        return instance;
    }

    public static Context getApplicationContext() {
        return instance == null ? null : instance.context;
    }

}
