package com.example.taxipro;

/**
 * The nearest road event (road works or a closed road) ahead of the driver: the event, its
 * distance, its key and the banner type it shows as.
 */
public final class RoadEventCandidate {
    public final ApiRoadData.Event event;
    public final float distance;
    public final String key;
    public final String kind;

    public RoadEventCandidate(ApiRoadData.Event event, float distance) {
        this.event = event;
        this.distance = distance;
        this.key = RouteSessionHolder.eventKey(event);
        this.kind = "ClosedRoads".equals(event.kind) ? "closed" : "repair";
    }
}
