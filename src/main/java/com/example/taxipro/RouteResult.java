/*
 * Immutable pairing of a source place with the list of items produced for it.
 */
package com.example.taxipro;

import java.util.List;

public final class RouteResult
{
    public final List items;
    public final PlaceInfo source;

    public RouteResult(PlaceInfo source, List items)
    {
        this.source = source;
        this.items = items;
    }
}
