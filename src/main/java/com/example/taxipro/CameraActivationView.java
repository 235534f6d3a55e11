/*
 * Builds the card that asks the driver to confirm a fixed camera: a vertical stack of an empty
 * spacer, a title line and a row with a yes button and a no button, all painted over by a
 * CardDrawable2 background. The constructor gives rough dp sizes. Each measure pass then replaces
 * them with sizes scaled from a design width of 1556, so the proportions stay the same at any
 * width.
 */
package com.example.taxipro;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class CameraActivationView extends LinearLayout {

    public final View topSpacer;
    public final CardDrawable2 frame;
    public final LinearLayout buttonRow;
    public final Button yesButton;
    public final Button noButton;
    public final View buttonGap;
    public final TextView titleView;

    public CameraActivationView(Context context, boolean busy) {
        super(context);
        setOrientation(VERTICAL);
        frame = new CardDrawable2(this, busy);
        setBackground(frame);

        topSpacer = new View(context);
        topSpacer.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        addView(topSpacer, new LayoutParams(-1, dp(180)));

        titleView = new TextView(context);
        titleView.setTextColor(Color.TRANSPARENT);
        titleView.setGravity(Gravity.CENTER);
        titleView.setIncludeFontPadding(false);
        addView(titleView, new LayoutParams(-1, dp(72)));

        buttonRow = new LinearLayout(context);
        yesButton = makeButton("ДА");
        noButton = makeButton("НЕ");
        buttonGap = new View(context);
        // The yes and no buttons split the row's width 700 to 750, after the fixed gap between
        // them.
        buttonRow.addView(yesButton, new LinearLayout.LayoutParams(0, -1, 700f));
        buttonRow.addView(buttonGap, new LinearLayout.LayoutParams(dp(5), -1));
        buttonRow.addView(noButton, new LinearLayout.LayoutParams(0, -1, 750f));
        addView(buttonRow, new LayoutParams(-1, dp(80)));
        setContentDescription("Активиране на стационарна камера");
    }

    /**
     * Text stays for accessibility but is drawn transparent. The state list is checked in order,
     * so a disabled button shows the dark overlay even while it is pressed, a pressed one shows
     * the light overlay, and any other state shows nothing.
     */
    public final Button makeButton(String label) {
        Button button = new Button(getContext());
        button.setText(label);
        button.setContentDescription(label);
        button.setTextColor(Color.TRANSPARENT);
        button.setBackgroundTintList(null);

        StateListDrawable background = new StateListDrawable();
        background.addState(new int[]{-android.R.attr.state_enabled}, new ColorDrawable(0x77000000));
        background.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(0x33ffffff));
        background.addState(new int[0], new ColorDrawable(Color.TRANSPARENT));
        button.setBackground(background);
        button.setPadding(0, 0, 0, 0);
        button.setMinHeight(0);
        button.setMinimumHeight(0);
        return button;
    }

    public final int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Rescales only while the spacer is still a child of this view. For example a width of 778
        // gives scale 0.5: padding 20, spacer 510, title 287, button row 312 and gap 13 px; a zero
        // width is clamped to 1.
        if (topSpacer.getParent() == this) {
            // РАЗМЕРИ СПРЯМО БАЗОВА ШИРИНА 1556
            int width = Math.max(1, MeasureSpec.getSize(widthMeasureSpec));
            float scale = width / 1556f;
            int padding = Math.round(40f * scale);
            setPadding(padding, padding, padding, padding);
            topSpacer.getLayoutParams().height = Math.round(1020f * scale);
            titleView.getLayoutParams().height = Math.round(573f * scale);
            buttonRow.getLayoutParams().height = Math.round(624f * scale);
            buttonGap.getLayoutParams().width = Math.round(26f * scale);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
