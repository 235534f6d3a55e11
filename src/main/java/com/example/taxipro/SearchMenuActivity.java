/*
 * Shows the search menu screen edge to edge and applies window insets to the root view through
 * InsetsListener. The company button is always disabled, and the back button gets a ClickAction2
 * bound to this activity.
 */
package com.example.taxipro;

import androidx.core.view.ViewCompat;
import androidx.activity.EdgeToEdge;
import android.os.Bundle;
import android.view.View;


public final class SearchMenuActivity extends BaseActivity {

    public static final int CLASS_INIT_TRIGGER;

    static {
        CLASS_INIT_TRIGGER = 0;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_search_menu);

        View mainView = findViewById(R.id.main);
        InsetsListener insetsListener = new InsetsListener(19);
        ViewCompat.setOnApplyWindowInsetsListener(mainView, insetsListener);

        // Disabled unconditionally on every create, independent of any feature or session check.
        findViewById(R.id.btnCompany).setEnabled(false);
        findViewById(R.id.btnSearchMenuBack).setOnClickListener(new ClickAction2(10, this));
    }
}
