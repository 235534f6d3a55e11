package com.example.taxipro;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

/** Holder of the price list's place search index (kept under this name by its callers). */
public abstract class AuthManager {

    /**
     * Search keys per place, parallel to places: nativeKeys[i] holds the normalized name, airport
     * name and IATA code of place i and each word of them; latinKeys[i] the same transliterated.
     */
    public static final class SearchIndex {
        public final ArrayList<PlaceInfo> places;
        public final String[][] nativeKeys;
        public final String[][] latinKeys;

        public SearchIndex(List<PlaceInfo> places) {
            this.places = new ArrayList<>(places);
            int count = this.places.size();
            nativeKeys = new String[count][];
            latinKeys = new String[count][];
            for (int i = 0; i < count; i++) {
                PlaceInfo place = this.places.get(i);
                LinkedHashSet<String> keys = new LinkedHashSet<>();
                for (String part : new String[]{place.name, place.airportName, place.iataCode}) {
                    String normalized = part == null ? "" : UiHelpers.normalizeText(part);
                    if (normalized.isEmpty()) {
                        continue;
                    }
                    keys.add(normalized);
                    for (String word : normalized.split("[ \\-—,()]+")) {
                        if (!word.isEmpty()) {
                            keys.add(word);
                        }
                    }
                }
                nativeKeys[i] = keys.toArray(new String[0]);
                String[] latin = new String[nativeKeys[i].length];
                for (int k = 0; k < latin.length; k++) {
                    latin[k] = UiHelpers.transliterate(nativeKeys[i][k]);
                }
                latinKeys[i] = latin;
            }
        }
    }
}
