/*
 * Shows the activity_help_signals layout; the activity adds no behavior beyond its base class.
 */
package com.example.taxipro;

import android.os.Bundle;

public class HelpSignals extends BaseActivity {
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_signals);
    }
}
