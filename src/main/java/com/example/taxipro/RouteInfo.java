/*
 * Immutable holder for a named route: its points, a time value and a note. The three-argument
 * constructor sets the note to an empty string.
 */
package com.example.taxipro;

import java.util.List;

public final class RouteInfo {
    public final String name;
    public final List points;
    public final String note;
    public final long time;
    public RouteInfo(String name, List points, long time, String note) {
        this.name = name;
        this.points = points;
        this.time = time;
        this.note = note;
    }
    public RouteInfo(String name, List points, long time) {
        this(name, points, time, "");
    }
}
