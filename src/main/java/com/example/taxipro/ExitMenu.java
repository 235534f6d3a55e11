/*
 * Builds a screen from R.layout.activity_menu and enables edge-to-edge drawing. It puts an
 * InsetsListener of mode 3 on the root view. The back and account buttons share one listener
 * class, told apart by modes 0 and 1.
 */
package com.example.taxipro;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import androidx.activity.EdgeToEdge;
import androidx.core.view.ViewCompat;

public class ExitMenu extends BaseActivity {
    public static final int INIT_MARKER;

    static {
        INIT_MARKER = 0;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_menu);

        final View root = findViewById(R.id.main);
        InsetsListener insetsListener = new InsetsListener(3);
        ViewCompat.setOnApplyWindowInsetsListener(root, insetsListener);

        ImageButton backButton = findViewById(R.id.back_button);
        backButton.setOnClickListener(new ExitMenuClickListener(this, 0));

        ImageButton accountButton = findViewById(R.id.account_button);
        accountButton.setOnClickListener(new ExitMenuClickListener(this, 1));
    }
}
