/*
 * Builds a screen from R.layout.activity_exit and enables edge-to-edge drawing. It sets an insets
 * listener on the root view. The close and help buttons share one listener class, told apart by
 * modes 0 and 1.
 */
package com.example.taxipro;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import androidx.activity.EdgeToEdge;
import androidx.core.view.ViewCompat;

public class ExitAccount extends BaseActivity {
    public static final int INIT_MARKER;

    static {
        INIT_MARKER = 0;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_exit);

        final View root = findViewById(R.id.main);
        InsetsListener insetsListener = new InsetsListener(2);
        ViewCompat.setOnApplyWindowInsetsListener(root, insetsListener);

        ImageButton closeButton = findViewById(R.id.close_button);
        closeButton.setOnClickListener(new ExitClickListener(this, 0));

        ImageButton helpButton = findViewById(R.id.help_button);
        helpButton.setOnClickListener(new ExitClickListener(this, 1));
    }
}
