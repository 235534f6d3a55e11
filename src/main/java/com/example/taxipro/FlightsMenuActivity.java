package com.example.taxipro;

/**
 * The shared search screen opened from the settings menu; it starts on the airport picker (the
 * default page 0).
 */
public class FlightsMenuActivity extends SearchBaseActivity {
}
