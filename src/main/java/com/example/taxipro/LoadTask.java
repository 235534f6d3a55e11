package com.example.taxipro;

import java.util.ArrayList;

/**
 * One parsed page of a road-events feed (RoadSignalParser.parseFeed): the events kept (at most
 * 1000), the feed's publication time and how many situations were read.
 */
public final class LoadTask {
    public final ArrayList<ApiRoadData.Event> items = new ArrayList<>();
    public String text;
    public int count;

    public LoadTask() {
    }
}
