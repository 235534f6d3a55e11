/*
 * Slot layouts for OctagonMenuView; MainView builds its menus with EIGHT_SLOTS.
 */
package eu.lanlenor.authtest;

public enum SlotMode {
    FOUR_CORNERS,
    EIGHT_SLOTS,
}
