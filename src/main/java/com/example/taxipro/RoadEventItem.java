/*
 * Pairs a road event with its distance, a key label from RouteSessionHolder and a status word.
 */
package com.example.taxipro;

public final class RoadEventItem {
    public final ApiRoadData.Event event;
    public final float distance;
    public final String label;
    public final String status;

    public RoadEventItem(ApiRoadData.Event event, float distance) {
        this.event = event;
        this.label = RouteSessionHolder.eventKey(event);
        // Any kind other than "Maintenance", null included, counts as closed.
        this.status = "Maintenance".equals(event.kind) ? "repair" : "closed";
        this.distance = distance;
    }
}
