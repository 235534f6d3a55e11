package eu.lanlenor.authtest;

/**
 * Steps of the registration flow.
 */
public enum Step { PHONE, CODE, ROLE, REGION, NAMES, PASSWORD, CAR, REMINDERS, DISCLAIMER }
