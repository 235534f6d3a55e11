package com.example.taxipro;

import android.os.Bundle;
import android.view.View;

import java.util.WeakHashMap;

public final class SearchMenuActivity extends BaseActivity {

    /**
     * Assigned in a static block, so this is not a compile-time constant. Reading it runs class
     * initialization.
     */
    public static final int CLASS_INIT_TRIGGER;

    static {
        CLASS_INIT_TRIGGER = 0;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        androidx.activity.q_2.a(this);
        setContentView(R.layout.activity_search_menu);

        View mainView = findViewById(R.id.main);
        InsetsListener insetsListener = new InsetsListener(19);
        WeakHashMap viewMap = J.T_2.a;
        J.H_2.u(mainView, insetsListener);

        // The company button is always disabled on this screen.
        findViewById(R.id.btnCompany).setEnabled(false);
        findViewById(2131296863).setOnClickListener(new ClickAction(10, this));
    }
}
