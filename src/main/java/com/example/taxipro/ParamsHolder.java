package com.example.taxipro;

import java.util.Map;

public final class ParamsHolder {
    public final Map params;

    /**
     * Keeps the given map itself, not a copy.
     */
    public ParamsHolder(Map p) { params = p; }
}
