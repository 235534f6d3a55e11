/*
 * Shows a menu screen whose brightness button carries a badge drawable with the current brightness
 * percentage from BatteryMonitor, and wires six buttons to MenuClickListener3 with codes 0 to 5.
 * onCreate builds the badge and then calls onStateChanged once, so the badge and its spoken label
 * match the current value before any connectivity callback arrives; later callbacks reuse the same
 * refresh.
 */
package com.example.taxipro;

import androidx.core.view.ViewCompat;
import androidx.activity.EdgeToEdge;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;


public class BrightnessActivity extends BaseActivity implements ConnectivityCallback {
    public static final int NONE;
    public ImageButton brightnessButton;
    public CountBadgeDrawable levelDrawable;

    static {
        NONE = 0;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_brightness);
        View root = findViewById(R.id.root);
        InsetsPaddingListener insetsListener = new InsetsPaddingListener(2);
        ViewCompat.setOnApplyWindowInsetsListener(root, insetsListener);
        this.brightnessButton = (ImageButton) findViewById(R.id.brightnessButton);
        // The badge starts with the percentage read at creation time; onStateChanged later
        // overwrites its count field directly.
        this.levelDrawable = new CountBadgeDrawable(getDrawable(R.drawable.ic_brightness), Typeface.createFromAsset(getAssets(), "montserrat_bold.ttf"), BatteryMonitor.getBrightnessPercent());
        this.brightnessButton.setImageDrawable(this.levelDrawable);
        this.brightnessButton.setOnClickListener(new MenuClickListener3(this, 0));
        onStateChanged(BatteryMonitor.levelIndex != 0);
        ((ImageButton) findViewById(R.id.vibrationButton)).setOnClickListener(new MenuClickListener3(this, 1));
        ((ImageButton) findViewById(R.id.crownButton)).setOnClickListener(new MenuClickListener3(this, 2));
        ((ImageButton) findViewById(R.id.settingsButton)).setOnClickListener(new MenuClickListener3(this, 3));
        findViewById(R.id.closeButton).setOnClickListener(new MenuClickListener3(this, 4));
        ((ImageButton) findViewById(R.id.filterButton)).setOnClickListener(new MenuClickListener3(this, 5));
    }

    @Override // com.example.taxipro.ConnectivityCallback
    public final void onStateChanged(boolean enabled) {
        // Returns early when the callback fires before onCreate has created the badge, since the
        // drawable and button would still be null.
        if (this.levelDrawable == null) {
            return;
        }
        int percentage = BatteryMonitor.getBrightnessPercent();
        // Redraws only when the percentage changed, e.g. 40 to 55; an unchanged value skips
        // invalidateSelf.
        if (this.levelDrawable.count != percentage) {
            this.levelDrawable.count = percentage;
            this.levelDrawable.invalidateSelf();
        }
        // The accessibility label is rebuilt on every call, even when the count is unchanged.
        this.brightnessButton.setContentDescription("Димер: " + BatteryMonitor.getBrightnessPercent() + "%");
    }
}
