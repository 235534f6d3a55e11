package com.example.taxipro;

/**
 * Plain field holder for one road event, with no validation of any value.
 */
final class ApiRoadData$Event {
    double lat;
    double lon;
    String kind;
    String published;
    long expires;
    String id;
    String end;
    String description;
}
