/*
 * Predicate that keeps an alert only if it is active and its title begins with the prefix followed
 * by a colon. Titles in the exclusion set are rejected.
 */
package com.example.taxipro;

import java.util.HashSet;
import java.util.function.Predicate;

public final class PrefixExclusionFilter implements Predicate {

    public final String prefix;
    public final HashSet excludedKeys;

    public PrefixExclusionFilter(String prefix, HashSet excludedKeys) {
        this.prefix = prefix;
        this.excludedKeys = excludedKeys;
    }

    @Override
    public final boolean test(Object obj) {
        PendingAlert pendingAlert = (PendingAlert) obj;
        // The colon is part of the match, so prefix "a" accepts "a:x" but not "ab:x" or "a".
        if (!pendingAlert.active || !pendingAlert.title.startsWith(this.prefix + ":")) {
            return false;
        }

        // The set holds full titles, so an exclusion must match exactly, prefix included.
        return !this.excludedKeys.contains(pendingAlert.title);
    }
}
