/*
 * Orders items by ascending rank, looked up in ranks by the normalized phone string that
 * keyFunction extracts. An item that fails the filter or has no entry gets rank 5. Example: ranks
 * {normalized a: 1} puts a before any unranked item; two unranked items compare as equal.
 */
package com.example.taxipro;

import java.util.Comparator;
import java.util.LinkedHashMap;

public final class SignalRankComparator implements Comparator {
    public final LinkedHashMap ranks;
    public final ArrayListFactory keyFunction;
    public final ItemPredicate filter;

    public SignalRankComparator(LinkedHashMap ranks, ArrayListFactory keyFunction, ItemPredicate filter) {
        this.ranks       = ranks;
        this.keyFunction = keyFunction;
        this.filter      = filter;
    }

    @Override
    public final int compare(Object a, Object b) {
        int ra = 5;
        if (filter.test(a)) {
            Integer v = (Integer) ranks.get(UiHelpers.normalizePhone((String) keyFunction.apply(a)));
            if (v != null) ra = v;
        }
        int rb = 5;
        if (filter.test(b)) {
            Integer v = (Integer) ranks.get(UiHelpers.normalizePhone((String) keyFunction.apply(b)));
            if (v != null) rb = v;
        }
        return Integer.compare(ra, rb);
    }
}
