package com.example.taxipro;

import android.os.Bundle;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.core.view.ViewCompat;

/**
 * Opened by a tap on the floating bubble: two squares, the menu and the signals, with BalonFast's
 * pictures. Each choice goes there when the driver is logged in (otherwise to the menu) and closes
 * the chooser.
 */
public final class FloatingChoiceActivity extends BaseActivity {
    static final int DEFAULT_FLAG = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IconGridLayout root = new IconGridLayout(this);
        root.setBackgroundColor(0xCC000000);
        ViewCompat.setOnApplyWindowInsetsListener(root, new InsetsListener(4));
        addChoice(root, R.id.balonMenu, R.drawable.ic_back_circle_menu, "Меню", menu.class);
        addChoice(root, R.id.balonSignals, R.drawable.ic_menu_signals, "Сигнали", SignalActivity.class);
        setContentView(root);
    }

    private void addChoice(IconGridLayout root, int id, int picture, String label, Class<?> target) {
        ImageButton button = new ImageButton(this);
        button.setId(id);
        button.setBackgroundColor(android.graphics.Color.TRANSPARENT);
        button.setScaleType(ImageView.ScaleType.FIT_CENTER);
        button.setImageResource(picture);
        button.setContentDescription(label);
        button.setOnClickListener(new AcknowledgeClickListener(0, this, target));
        root.addView(button);
    }
}
