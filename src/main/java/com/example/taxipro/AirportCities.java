package com.example.taxipro;

import java.util.HashMap;
import java.util.Map;

/**
 * Airport code to city table, read once by FlightRepository from the asset airport_cities.tsv
 * (lines "code<TAB>city"). Callers hold the lock on AirportCities.class.
 */
public final class AirportCities {
    public static HashMap cache;

    /**
     * The city is shown as it is, unless another airport in the table has the same city: then the
     * code is added, e.g. "LONDON LGW", so two arrivals from one city can be told apart. An
     * unknown code (the city equals the code) is shown as the code.
     */
    public static String getAirportCity(String code, String city) {
        if (city == null || city.isEmpty() || city.equals(code)) {
            return code;
        }
        if (cache != null) {
            for (Object entry : cache.entrySet()) {
                Map.Entry e = (Map.Entry) entry;
                if (!code.equals(e.getKey()) && city.equals(e.getValue())) {
                    return city + " " + code;
                }
            }
        }
        return city;
    }
}
