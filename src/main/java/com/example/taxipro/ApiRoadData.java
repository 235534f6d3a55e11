package com.example.taxipro;

/**
 * Road data from the api_roads feed.
 */
final class ApiRoadData {

    /**
     * Plain field holder for one road event, with no validation of any value.
     */
    static final class Event {
        double lat;
        double lon;
        String kind;
        String published;
        long expires;
        String id;
        String end;
        String description;
    }
}
