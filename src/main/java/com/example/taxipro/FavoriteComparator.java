package com.example.taxipro;

import java.text.Collator;
import java.util.Comparator;
import java.util.Map;

/** Orders favourite places by how often they were picked, most first, then by name. */
public final class FavoriteComparator implements Comparator<PlaceInfo> {
    public final Map<String, Long> counts;
    public final Collator collator;

    public FavoriteComparator(Map<String, Long> counts, Collator collator) {
        this.counts = counts;
        this.collator = collator;
    }

    @Override
    public final int compare(PlaceInfo a, PlaceInfo b) {
        long countA = counts.getOrDefault(a.key, 0L);
        long countB = counts.getOrDefault(b.key, 0L);
        if (countA != countB) {
            return countA > countB ? -1 : 1;
        }
        return collator.compare(a.name, b.name);
    }
}
