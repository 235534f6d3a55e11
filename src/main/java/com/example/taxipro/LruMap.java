/*
 * LinkedHashMap capped at 96 entries. After an insertion that exceeds the cap, the eldest entry is
 * dropped; with accessOrder true, that is the least recently used entry.
 */
package com.example.taxipro;

import java.util.LinkedHashMap;
import java.util.Map;

public final class LruMap extends LinkedHashMap {
    public LruMap(int capacity, float loadFactor, boolean accessOrder) {
        super(capacity, loadFactor, accessOrder);
    }

    @Override
    public boolean removeEldestEntry(Map.Entry eldest) {
        return size() > 96;
    }
}
