package com.example.taxipro;

import java.util.Map;

public final class MapHolder {

    public final Map a;

    /**
     * Keeps the passed map itself, not a copy; null is accepted.
     */
    public MapHolder(Map m) {
        a = m;
    }
}
