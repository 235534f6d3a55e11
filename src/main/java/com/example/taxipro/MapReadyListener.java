package com.example.taxipro;

public final class MapReadyListener implements org.maplibre.android.maps.q_2 {
    public final MapController owner;
    public MapReadyListener(MapController owner) { this.owner = owner; }
    /**
     * The lock is cleared before recreate, so recreate sees the owner unlocked.
     */
    @Override public void b() { owner.locked = false; owner.recreate(); }
}
