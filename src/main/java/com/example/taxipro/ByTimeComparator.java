/*
 * Orders PlaceInfo entries newest first by the timestamp stored under each entry's key, then
 * breaks ties by collated name, then collated province, then the key itself.
 */
package com.example.taxipro;

import java.text.Collator;
import java.util.Comparator;
import java.util.HashMap;

public final class ByTimeComparator implements Comparator {
    public final Collator collator;
    public final HashMap timestamps;

    public ByTimeComparator(HashMap timestamps, Collator collator) {
        this.timestamps = timestamps;
        this.collator = collator;
    }

    @Override // java.util.Comparator
    public final int compare(Object obj, Object obj2) {
        PlaceInfo placeInfo = (PlaceInfo) obj;
        PlaceInfo placeInfo2 = (PlaceInfo) obj2;
        HashMap map = this.timestamps;
        // Arguments are swapped so that larger timestamps sort first. Every compared key must be
        // present in the map, because a missing one unboxes null.
        int compare = Long.compare((Long) map.get(placeInfo2.key), (Long) map.get(placeInfo.key));
        Collator collator = this.collator;
        if (compare == 0) {
            compare = collator.compare(placeInfo.name, placeInfo2.name);
        }
        if (compare == 0) {
            compare = collator.compare(placeInfo.province, placeInfo2.province);
        }
        return compare == 0 ? placeInfo.key.compareTo(placeInfo2.key) : compare;
    }
}
