/*
 * Tests road events by comparing the stored value with the event's kind string; every kind, 0 or
 * any other, uses the same comparison, and an event with a null kind never matches.
 */
package com.example.taxipro;

/** Matches road events whose kind equals the given value. */
public final class EventKindPredicate implements java.util.function.Predicate<ApiRoadData.Event> {

    public final int kind;
    public final String value;

    public EventKindPredicate(int kind, String value) {
        this.kind = kind;
        this.value = value;
    }

    @Override
    public boolean test(ApiRoadData.Event e) {
        switch (kind) {
        case 0: return value.equals(e.kind);
        default: return value.equals(e.kind);
        }
    }
}
