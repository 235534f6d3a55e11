/*
 * Shows the settings menu edge to edge and wires each button to a MenuClickListener whose integer
 * picks the action. The quick feedback button is enabled only when a driver id exists, and the
 * flight info button only when the arrivals_flight feature is allowed. Both checks run again in
 * onResume, so a change made while the screen was hidden shows on return.
 */
package com.example.taxipro;

import androidx.core.view.ViewCompat;
import androidx.activity.EdgeToEdge;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;


public class SetingsMenu extends BaseActivity {

    public static final int CLASS_INIT_TRIGGER;

    static {
        CLASS_INIT_TRIGGER = 0;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_setings_menu);

        View mainView = findViewById(R.id.main);
        InsetsListener insetsListener = new InsetsListener(20);
        ViewCompat.setOnApplyWindowInsetsListener(mainView, insetsListener);

        findViewById(R.id.btnExit).setOnClickListener(new MenuClickListener(this, 0));
        // The click listener is attached here, and the button also gets a press highlight below.
        findViewById(R.id.btnStandsUsage).setOnClickListener(new MenuClickListener(this, 1));
        View btnStandsUsage = findViewById(R.id.btnStandsUsage);
        // The tag marks this view for PressHighlightTouchListener, which is also registered as an
        // attach-state listener so it learns when the view is detached.
        btnStandsUsage.setTag(R.id.tag_scale_target, Boolean.TRUE);
        PressHighlightTouchListener pressHighlight = new PressHighlightTouchListener(btnStandsUsage);
        btnStandsUsage.setOnTouchListener(pressHighlight);
        btnStandsUsage.addOnAttachStateChangeListener(pressHighlight);
        findViewById(R.id.btnQuickFeedback).setEnabled(UpdateUtils.hasDriverId(this));
        findViewById(R.id.btnQuickFeedback).setOnClickListener(new MenuClickListener(this, 2));
        findViewById(R.id.btnFeedback).setOnClickListener(new MenuClickListener(this, 3));

        ImageButton btnFlightInfo = findViewById(R.id.btnFlightInfo);
        btnFlightInfo.setOnClickListener(new MenuClickListener(this, 4));
        boolean flightEnabled = CurrentActivityHolder.isFeatureAllowed(this, "arrivals_flight");
        btnFlightInfo.setEnabled(flightEnabled);
        // A disallowed flight button is both disabled and dimmed to 40% opacity, so the state is
        // visible as well as enforced.
        btnFlightInfo.setAlpha(flightEnabled ? 1.0f : 0.4f);
        ImageButton btnBusInfo = findViewById(R.id.btnBusInfo);
        // INVISIBLE keeps the button's layout space; clearing the listener means it does nothing
        // even if it is later re-enabled.
        btnBusInfo.setVisibility(View.INVISIBLE);
        btnBusInfo.setEnabled(false);
        btnBusInfo.setOnClickListener(null);
    }

    @Override
    public final void onResume() {
        // Re-reads the feature flag and the driver id, since either may have changed while another
        // screen was in front.
        super.onResume();
        ImageButton btnFlightInfo = findViewById(R.id.btnFlightInfo);
        boolean flightEnabled = CurrentActivityHolder.isFeatureAllowed(this, "arrivals_flight");
        btnFlightInfo.setEnabled(flightEnabled);
        btnFlightInfo.setAlpha(flightEnabled ? 1.0f : 0.4f);
        findViewById(R.id.btnQuickFeedback).setEnabled(UpdateUtils.hasDriverId(this));
    }
}
