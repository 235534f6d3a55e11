/*
 * Runnable that builds and shows a new-version dialog on a menu activity. The dialog is a
 * scrollable card with a title and body, an optional note, an update button with an icon, and a
 * close or later button. Nothing is shown when the activity is finishing or destroyed, or when the
 * view cache already marks this activity, so the dialog appears at most once per activity instance
 * while that entry is kept. The mandatory flag decides the second button's label and whether back
 * can cancel the dialog.
 */
package com.example.taxipro;

import android.graphics.drawable.Drawable;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

public final class ShowDialogTask implements Runnable {
    public final menu activity;
    public final String body;
    public final String note;
    public final boolean mandatory;
    public final long timestamp;
    public final String link;
    public final String linkText;

    public ShowDialogTask(menu activity, String body, String note,
                   boolean mandatory, long timestamp, String link, String linkText) {
        this.activity = activity;
        this.body = body;
        this.note = note;
        this.mandatory = mandatory;
        this.timestamp = timestamp;
        this.link = link;
        this.linkText = linkText;
    }

    @Override public final void run() {
        menu activity = this.activity;
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        Boolean always = Boolean.TRUE;
        if (always.equals(SharedConfig.viewCache.get(activity))) {
            return;
        }
        // The marker is stored before the dialog is built, so a second run for the same activity
        // returns early.
        SharedConfig.viewCache.put(activity, always);
        DialogState state = new DialogState(activity, this.timestamp, this.body, this.link, this.linkText);
        DismissHandler handler = new DismissHandler(1, activity);
        AlertDialogView dialog = new AlertDialogView(activity);
        // Feature 1 is Window.FEATURE_NO_TITLE, which has to be requested before the content is
        // set.
        dialog.requestWindowFeature(1);
        LinearLayout card = UiHelpers.createCard(activity);
        UiHelpers.addTitleSection(card, "НОВА ВЕРСИЯ", this.body);
        if (this.note != null && !this.note.trim().isEmpty()) {
            TextView noteView = UiHelpers.createLabel(17, 0xFFBBBBBB, activity, this.note);
            LinearLayout.LayoutParams noteParams = new LinearLayout.LayoutParams(-1, -2);
            noteParams.topMargin = UiHelpers.dp(activity, 20);
            card.addView(noteView, noteParams);
        }
        Button update = UiHelpers.createButton(card, "ОБНОВИ", true);
        int iconSize = Math.round(36 * update.getResources().getDisplayMetrics().density);
        // The drawable is mutated before its bounds are set, so the change does not reach other
        // users of the same resource.
        Drawable icon = update.getContext().getDrawable(R.drawable.ic_direct_access_chevron).mutate();
        icon.setBounds(0, 0, iconSize, iconSize);
        // Clearing the tint list keeps the icon's own colours.
        update.setCompoundDrawableTintList(null);
        update.setCompoundDrawablesRelative(icon, null, null, null);
        update.setCompoundDrawablePadding(Math.round(8 * update.getResources().getDisplayMetrics().density));
        update.setOnClickListener(new AcknowledgeClickListener(8, dialog, state));
        Button later = UiHelpers.createButton(card, this.mandatory ? "ЗАТВОРИ" : "ПО-КЪСНО", false);
        later.setOnClickListener(new CloseClickListener(dialog, 2));
        int maxWidth = UiHelpers.dp(activity, 420);
        int screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
        ScrollView scrollView = new ScrollView(activity);
        scrollView.setFillViewport(false);
        scrollView.setClipToPadding(false);
        scrollView.addView(card, new FrameLayout.LayoutParams(-1, -2));
        dialog.setContentView(scrollView);
        dialog.setOnDismissListener(handler);
        dialog.setCanceledOnTouchOutside(false);
        // Touching outside never dismisses the dialog, and a mandatory update cannot be cancelled
        // with back either.
        dialog.setCancelable(!this.mandatory);
        Window window = dialog.getWindow();
        if (window != null) {
            // A transparent window background lets the card's own background show. Flag 2 is
            // FLAG_DIM_BEHIND, used here with a 0.3 dim.
            window.setBackgroundDrawableResource(android.R.color.transparent);
            window.addFlags(2);
            window.setDimAmount(0.3f);
        }
        TouchRouter.installCallback(dialog.getWindow());
        dialog.show();
        if (window != null) {
            // The width is at most 420 dp and leaves 16 dp on each side. For example, at density 2
            // on a 720 px screen, min(840, 656) gives 656 px.
            window.setLayout(Math.min(maxWidth, screenWidth - UiHelpers.dp(activity, 32)), -2);
        }
    }
}
