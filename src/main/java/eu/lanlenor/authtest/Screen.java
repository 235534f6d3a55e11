/*
 * Six screen identifiers; their declaration order fixes each ordinal.
 */
package eu.lanlenor.authtest;

public enum Screen {
    MENU, PROFILE, DIAGNOSTICS, VEHICLE, REMINDERS, PROFILE_FORM
}
