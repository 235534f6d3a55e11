/*
 * Mutable holder for one boolean flag that starts as false.
 */
package eu.lanlenor.authtest;

public final class ToggleState {
    public boolean enabled;
}
