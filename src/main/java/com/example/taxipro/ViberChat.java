/*
 * Sets up the chat screen edge to edge, applies an insets listener to the chat page, and wires two
 * back buttons to ViberChatClickListener with actions 0 and 1.
 */
package com.example.taxipro;

import androidx.core.view.ViewCompat;
import androidx.activity.EdgeToEdge;
import android.os.Bundle;
import android.widget.ImageButton;

public class ViberChat extends BaseActivity {
    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_viber_chat);
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.chat_page1), new InsetsListener(27));
        ((ImageButton) findViewById(R.id.btn_back_to_main)).setOnClickListener(new ViberChatClickListener(this, 0));
        ((ImageButton) findViewById(R.id.btn_back_to_main2)).setOnClickListener(new ViberChatClickListener(this, 1));
    }
}
