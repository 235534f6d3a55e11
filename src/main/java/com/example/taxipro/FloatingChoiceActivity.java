package com.example.taxipro;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

/**
 * Opened by a tap on the floating bubble: a short chooser of where to go in TaxiPro. Each choice
 * goes there when the driver is logged in (otherwise to the menu) and closes the chooser.
 */
public final class FloatingChoiceActivity extends BaseActivity {
    static final int DEFAULT_FLAG = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        root.setBackgroundColor(0xCC000000);
        ViewCompat.setOnApplyWindowInsetsListener(root, new InsetsListener(4));

        TextView title = new TextView(this);
        title.setText("TaxiPro");
        title.setTextColor(Color.WHITE);
        title.setTextSize(24f);
        title.setGravity(Gravity.CENTER);
        root.addView(title);

        boolean english = LocaleHelper.isEnglish(this);
        addChoice(root, english ? "MENU" : "МЕНЮ", menu.class);
        addChoice(root, english ? "MAP" : "КАРТА", Map.class);
        addChoice(root, english ? "STANDS" : "СТОЯНКИ", StandListActivity.class);
        addChoice(root, english ? "SIGNALS" : "СИГНАЛИ", SignalActivity.class);
        addChoice(root, english ? "TAXIMETER" : "ТАКСИМЕТЪР", TaximeterActivity.class);
        Button close = new Button(this);
        close.setText(english ? "CLOSE" : "ЗАТВОРИ");
        close.setOnClickListener(v -> finish());
        root.addView(close, choiceParams());
        setContentView(root);
    }

    private void addChoice(LinearLayout root, String label, Class<?> target) {
        Button button = new Button(this);
        button.setText(label);
        button.setOnClickListener(new AcknowledgeClickListener(0, this, target));
        root.addView(button, choiceParams());
    }

    private LinearLayout.LayoutParams choiceParams() {
        int margin = Math.round(6 * getResources().getDisplayMetrics().density);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                Math.round(260 * getResources().getDisplayMetrics().density), LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(margin, margin, margin, margin);
        return params;
    }
}
