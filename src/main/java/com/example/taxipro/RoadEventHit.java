/*
 * Immutable pairing of a road event with a pair of float x/y coordinates.
 */
package com.example.taxipro;

public final class RoadEventHit {

    public final ApiRoadData.Event event;

    public final float x;

    public final float y;

    public RoadEventHit(ApiRoadData.Event event, float x, float y) {
        this.event = event;
        this.x = x;
        this.y = y;
    }
}
