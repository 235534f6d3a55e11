/*
 * Five section identifiers; NONE comes first, so its ordinal is 0.
 */
package eu.lanlenor.authtest;

public enum Section {
    NONE, HOME, PROFILE, CAR, REMINDERS
}
