/*
 * Sets up a full-screen activity: it enables edge-to-edge drawing, inflates its layout, attaches
 * an insets listener to the root view, and gives the menu and signals buttons launch listeners
 * that differ only by action id.
 */
package com.example.taxipro;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import androidx.activity.EdgeToEdge;
import androidx.core.view.ViewCompat;

public class BalonFast extends BaseActivity {
    public static final int DEFAULT_MODE;

    static {
        DEFAULT_MODE = 0;
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Edge-to-edge must be enabled before setContentView so the layout is drawn behind the
        // system bars from the start.
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_balon_fast);
        View mainView = findViewById(R.id.main);
        InsetsListener insetsListener = new InsetsListener(0);
        ViewCompat.setOnApplyWindowInsetsListener(mainView, insetsListener);

        ((ImageButton) findViewById(R.id.balonMenu)).setOnClickListener(new ActivityLaunchListener(this, 0));
        ((ImageButton) findViewById(R.id.balonSignals)).setOnClickListener(new ActivityLaunchListener(this, 1));
    }
}
