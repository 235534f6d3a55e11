/*
 * Shows the second signal menu from the activity_signal2 layout and wires its eight image buttons.
 * Each button gets a SignalTypeClickListener holding this activity and an index from 0 to 7, in
 * the order accident, DAI, PTP, road, camera, police, ban, helicopter, so the listener tells them
 * apart only by that number.
 */
package com.example.taxipro;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import androidx.activity.EdgeToEdge;
import androidx.core.view.ViewCompat;

public class SignalActivity2 extends BaseActivity {
    public static final int DEFAULT_MODE = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);

        // The layout must hold a view with id main and the eight ImageButton ids used below; a
        // missing id makes setOnClickListener throw a NullPointerException, and another view type
        // causes a ClassCastException.
        setContentView(R.layout.activity_signal2);

        // Edge-to-edge: apply the system bar insets to the root.
        View root = findViewById(R.id.main);
        ViewCompat.setOnApplyWindowInsetsListener(root, new InsetsListener(23));

        ((ImageButton) findViewById(R.id.buttonAccident)).setOnClickListener(new SignalTypeClickListener(this, 0));
        ((ImageButton) findViewById(R.id.buttonWithDAI)).setOnClickListener(new SignalTypeClickListener(this, 1));
        ((ImageButton) findViewById(R.id.buttonWithPTP)).setOnClickListener(new SignalTypeClickListener(this, 2));
        ((ImageButton) findViewById(R.id.buttonWithRoad)).setOnClickListener(new SignalTypeClickListener(this, 3));
        ((ImageButton) findViewById(R.id.buttonWithCamera)).setOnClickListener(new SignalTypeClickListener(this, 4));
        ((ImageButton) findViewById(R.id.buttonWithPolice)).setOnClickListener(new SignalTypeClickListener(this, 5));
        ((ImageButton) findViewById(R.id.buttonWithBan)).setOnClickListener(new SignalTypeClickListener(this, 6));
        ((ImageButton) findViewById(R.id.buttonWithPropellerHelicopter)).setOnClickListener(new SignalTypeClickListener(this, 7));
    }
}
