/*
 * Groups road event hits: lat and lng stay at the first hit, while the sums, the event list and
 * kindFlags grow with each hit, so sumLat / events.size() gives the mean position.
 */
package com.example.taxipro;

import java.util.ArrayList;

public final class StandCluster {
    public final ArrayList<ApiRoadData.Event> events = new ArrayList<>();
    public final float lat;
    public final float lng;
    public double sumLat;
    public double sumLng;
    public int kindFlags;

    public StandCluster(RoadEventHit hit) {
        this.lat = hit.x;
        this.lng = hit.y;
        addEvent(hit);
    }

    // Добавя събитието към клъстера и актуализира сумите/флаги.
    public final void addEvent(RoadEventHit hit) {
        ApiRoadData.Event event = hit.event;
        this.events.add(event);
        this.sumLat += hit.x;
        this.sumLng += hit.y;
        // Bit 1 marks a "Maintenance" event and bit 2 any other kind; a null kind throws.
        this.kindFlags |= event.kind.equals("Maintenance") ? 1 : 2;
    }
}
