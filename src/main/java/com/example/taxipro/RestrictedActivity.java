package com.example.taxipro;

/**
 * Marker base class of the screens that a driver's access pause closes off: DriverAccessGuard
 * shows the pause dialog instead of starting one of its subclasses.
 */
public abstract class RestrictedActivity extends BaseActivity {
}
