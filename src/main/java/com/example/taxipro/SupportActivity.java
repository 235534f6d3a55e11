package com.example.taxipro;

import androidx.core.view.ViewCompat;
import androidx.activity.EdgeToEdge;
import android.os.Bundle;
import android.widget.Button;

/**
 * Support screen: the Viber chat screen, the drivers' Viber group and a way back. The three
 * buttons share SupportClickListener; its second argument (0 back, 1 chat, 2 group) selects the
 * action.
 */
public class SupportActivity extends BaseActivity {
    public static final int DEFAULT_MODE = 0;

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_support);
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.support_page), new InsetsListener(25));
        ((Button) findViewById(R.id.support_back_button)).setOnClickListener(new SupportClickListener(this, 0));
        ((Button) findViewById(R.id.support_chat_button)).setOnClickListener(new SupportClickListener(this, 1));
        ((Button) findViewById(R.id.support_group_button)).setOnClickListener(new SupportClickListener(this, 2));
    }
}
