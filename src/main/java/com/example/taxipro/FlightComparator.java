package com.example.taxipro;

import java.util.Comparator;

/**
 * Orders flights by arrival time (startTime), then by flight number (plate) and code, so two
 * different flights never compare equal and a list keeps one stable order between loads. mode
 * names the list being sorted: 3 an airport's board, 4 the Oslo feed, 5 the favourites board.
 */
public final class FlightComparator implements Comparator {
    public final int mode;

    public FlightComparator(int mode) {
        this.mode = mode;
    }

    @Override // java.util.Comparator
    public final int compare(Object obj, Object obj2) {
        Flight flight = (Flight) obj;
        Flight flight2 = (Flight) obj2;
        int compare = Long.compare(flight.startTime, flight2.startTime);
        if (compare == 0) {
            compare = flight.plate.compareTo(flight2.plate);
        }
        return compare == 0 ? flight.code.compareTo(flight2.code) : compare;
    }
}
