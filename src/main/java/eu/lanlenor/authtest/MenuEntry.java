/*
 * Immutable pairing of a slot index with its action; a null action throws NullPointerException at
 * construction.
 */
package eu.lanlenor.authtest;

import java.util.Objects;

public final class MenuEntry {
    public final MenuAction action;
    public final int index;

    public MenuEntry(int index, MenuAction menuAction) {
        this.index = index;
        Objects.requireNonNull(menuAction);
        this.action = menuAction;
    }
}
