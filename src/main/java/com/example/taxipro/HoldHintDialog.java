/*
 * Builds, in its constructor, a dialog whose dim layer holds a copy of the anchor button and a
 * hint text. The copy takes the anchor's scale type and, where possible, a clone of its image, and
 * gets click, long-click, accessibility and tag handlers built with this object and the menu
 * activity. The dismiss listener is likewise given both. Nothing here shows the dialog.
 */
package com.example.taxipro;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.widget.ImageButton;
import android.widget.TextView;

/**
 * Full-screen dialog showing a copy of the friends button with an instruction to hold it
 * for information and settings.
 */
public final class HoldHintDialog {
    public final menu activity;
    public final ImageButton anchorButton;
    public final AlertDialogView dialog;
    public final ImageButton hintButton;
    public final TextView hintText;

    public HoldHintDialog(menu activity, ImageButton anchor) {
        this.activity = activity;
        this.anchorButton = anchor;
        dialog = new AlertDialogView(activity);
        // Feature 1 is Window.FEATURE_NO_TITLE, which must be requested before setContentView
        // below.
        dialog.requestWindowFeature(1);
        hintButton = new ImageButton(activity);
        hintButton.setId(R.id.btnFriends);
        hintButton.setPadding(0, 0, 0, 0);
        // An opaque black background behind the icon.
        hintButton.setBackgroundColor(-16777216);
        hintButton.setScaleType(anchor.getScaleType());
        hintButton.setContentDescription("ПРИЯТЕЛИ");
        Drawable anchorDrawable = anchor.getDrawable();
        // The drawable is cloned through its constant state and mutated, so changes on the copy
        // leave the anchor's image alone; without a constant state the default friends icon is
        // used.
        if (anchorDrawable != null && anchorDrawable.getConstantState() != null) {
            hintButton.setImageDrawable(anchorDrawable.getConstantState().newDrawable(activity.getResources()).mutate());
        } else {
            hintButton.setImageDrawable(activity.getDrawable(R.drawable.ic_menu_friends));
        }
        hintButton.setOnClickListener(new ModeClickListener(0));
        hintButton.setFocusable(true);
        hintButton.setOnLongClickListener(new ActionLongClickListener(this, activity, 0));
        hintButton.setAccessibilityDelegate(new ButtonAccessibilityDelegate(this, activity));
        hintButton.setTag(R.id.cp_settings_navigator, new MenuActionTask(activity, 0));

        hintText = new TextView(activity);
        hintText.setText("Задръж „ПРИЯТЕЛИ“, за да видиш\nинформация и настройки.");
        hintText.setTextColor(-1);
        hintText.setTextSize(20f);
        Typeface typeface = Typeface.createFromAsset(activity.getAssets(), "montserrat_semibold.ttf");
        hintText.setTypeface(typeface);
        hintText.setGravity(17);
        // The 12dp side padding keeps the two-line hint away from the screen edges.
        hintText.setPadding(ButtonHoldTutorial2.dpToPx(activity, 12), 0, ButtonHoldTutorial2.dpToPx(activity, 12), 0);

        HoldHintLayout root = new HoldHintLayout(this, activity);
        // Alpha 0x4D is about 30% black, dimming what lies beneath; being clickable, the root
        // takes touches outside the button.
        root.setBackgroundColor(0x4D000000);
        root.setClickable(true);
        root.addView(hintButton);
        root.addView(hintText);
        dialog.setContentView(root);
        // Back presses and touches outside leave the dialog open.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnDismissListener(new DismissListener2(2, this, activity));
    }
}
